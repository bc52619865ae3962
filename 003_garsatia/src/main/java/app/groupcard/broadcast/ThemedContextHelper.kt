/*
 * Builds a Context wrapped in the ThemeConstants.themeStyle style, then applies COUIThemeOverlay's
 * theme overlays to it before returning it.
 */
package app.groupcard.broadcast

import android.content.Context
import android.view.ContextThemeWrapper

import theme.ThemeConstants

object ThemedContextHelper {

    @JvmStatic
    fun createThemedContext(appContext: Context): Context {
        val resId = ThemeConstants.themeStyle
        val themedContext = ContextThemeWrapper(appContext, resId)
        com.garberex.appcompat.theme.COUIThemeOverlay.getInstance().applyThemeOverlays(themedContext)
        return themedContext
    }
}
