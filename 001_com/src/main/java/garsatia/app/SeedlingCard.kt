/*
 * Declares what a host can read from a seedling card (ids, timestamp, engine type, page,
 * screenshot) and what it can drive: size limits for the card or for a given view, views per size,
 * clicks, data parsing through a callback, and display signals such as memory trim, AOD, lock
 * state, dark mode and colors.
 */
package garsatia.app

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType

/** A seedling card as its host holds it: a card whose view the seedling engine builds and sizes. */
interface SeedlingCard : Card {
    val serviceId: String
    val timestamp: Long
    val cardEngineType: SeedlingCardEngineType
    val codeContext: String?
    val currentPageId: String
    val aldeVik: String
    /**
     * It is nullable, so a host has to handle a card that has no screenshot.
     */
    val viewScreenShot: Bitmap?

    fun setMaxWidth(max: Int)

    fun setMaxHeight(max: Int)

    fun setMaxWidth(view: View, max: Int)

    fun setMaxHeight(view: View, max: Int)

    fun getViewProperty(view: View, key: String): Any?

    fun getViewBySize(size: Int): View?

    fun getViewListBySize(size: Int): List<View>

    fun notifySizeChange(oldSize: Int, newSize: Int)

    fun onTrimMemory(level: Int)

    fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback)

    /**
     * The click's parameters may be null; the Boolean result reports the action's outcome to the
     * caller.
     */
    fun performCardClickAction(kv: Map<String, Any>?): Boolean

    fun setAODStatus(isSwitchingToAOD: Boolean)

    fun setDynamicConfiguration(view: View, configurations: Bundle)

    fun setScreenLocked(locked: Boolean)

    fun setSecondaryScreenCapsuleDarkMode(darkMode: Boolean, systemDarkMode: Boolean, systemColor: Int)

    fun setViewStatusListener(view: View, srvStatusListener: IViewStatusListener?)

    fun setWidgetColor(color: Int, isDarkMode: Boolean)

    fun notifyCanStartAnimation(view: View, isSystemReady: Boolean)

    fun notifyLiteReload()
}
