package teltavel.display

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/** Sizes of the device's display that the brief's pages lay out around. */
object DisplayHelper {
    /** The status bar's height that the system's resources give, 0 where they give none. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** A context of the default display, whose resources the brief's card views are made with. */
    @JvmStatic
    fun getDefaultDisplayContext(context: Context): Context {
        val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)
        return if (display != null) context.createDisplayContext(display) else context
    }
}
