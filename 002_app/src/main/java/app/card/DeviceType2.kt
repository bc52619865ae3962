package app.card

import android.content.res.Resources
import app.ui.base.isFoldDevice

/**
 * What kind of screen the card is shown on, as the status-bar capsule lays itself out by it: a
 * tablet (smallest width of 600 dp or more), a foldable, and whether the camera hole sits in a
 * corner of the screen rather than in its middle.
 */
object DeviceType2 {
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isFoldable(): Boolean = isFoldDevice()

    /**
     * The built-in display cutout's path is placed from the top centre unless its spec binds it
     * to the left or right edge, which a corner camera hole does.
     */
    @JvmStatic
    fun hasCornerCutout(): Boolean {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android")
        val spec = if (id == 0) "" else runCatching { resources.getString(id) }.getOrDefault("")
        return spec.contains("@left") || spec.contains("@right")
    }
}
