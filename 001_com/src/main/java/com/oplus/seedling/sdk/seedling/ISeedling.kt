package com.oplus.seedling.sdk.seedling

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.callback.StartActivityCallback

/**
 * A seedling card as the seedling plug-in's engine builds it for a host (the card framework's
 * seedlings implement it): its view, its data and the host's events.
 */
interface ISeedling {
    val view: View
    val serviceId: String
    val timestamp: Long
    val codeContext: String?
    val aldeVik: String
    val currentPageId: String?
    val cardEngineType: SeedlingCardEngineType
    val viewScreenshot: Bitmap?

    fun updateData(data: ByteArray)

    fun parseDataByEngine(data: String, parseDataByEngineCallback: ParseDataByEngineCallback)

    fun interceptStartActivity(callback: StartActivityCallback)

    fun onShow()

    fun onHide()

    fun onTrimMemory(level: Int)

    fun destroy()

    fun getViewBySize(size: Int): View?

    fun getViewListBySize(size: Int): List<View>

    fun getViewProperty(view: View, key: String): Any?

    fun performCardClickAction(params: Map<String, Any>?): Boolean

    fun setAODStatus(isShow: Boolean)

    fun setAllowCardRefreshable(allow: Boolean)

    fun setDynamicConfiguration(view: View, dynamicConfiguration: Bundle)

    fun setScreenLocked(isScreenLocked: Boolean)

    fun setSecondaryScreenCapsuleDarkMode(darkMode: Boolean, systemDarkMode: Boolean, systemColor: Int)

    fun setViewStatusListener(view: View, listener: IViewStatusListener?)

    fun setWidgetColor(color: Int, isDarkMode: Boolean)

    fun notifyCanStartAnimation(view: View, isSystemReady: Boolean)

    fun notifyLiteReload()

    fun setMaxWidth(maxWidth: Int)

    fun setMaxHeight(maxHeight: Int)

    fun setMaxWidth(view: View, maxWidth: Int)

    fun setMaxHeight(view: View, maxHeight: Int)
}
