/*
 * Reports whether the app's configuration was in light mode when first asked, and whether a device
 * marked as China region lacks the AI setting content provider.
 */
package com.oplus.ums.common.utils

import android.content.res.Configuration
import com.oplus.ums.common.env.UmsEnv
import com.oplus.wrapper.os.SystemProperties

/**
 * 检测系统UI主题是否为浅色模式
 */
object AiSettingChecker {
    /**
     * Computed once per process, so a later night-mode change is not seen; any uiMode other than
     * night-yes counts as LIGHT.
     */
    private val colorModeLazy = lazy {
        val nightMode = UmsEnv.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"
    }

    private const val AI_SETTING_AUTHORITY = "com.dorsaza.aisetting.provider.AISettingDataProvider"

    @JvmStatic
    fun isLightMode(): Boolean {
        return "LIGHT" == colorModeLazy.value
    }

    /**
     * A device of the China region (region mark "CN") on which no AI setting provider is installed.
     */
    @JvmStatic
    fun isChinaAreaWithoutAiSetting(): Boolean {
        // The second property is read only when the first is empty; both default to empty, which
        // never equals CN.
        val region = SystemProperties.get("ro.vendor.oplus.regionmark", "").ifEmpty {
            SystemProperties.get("ro.oppo.regionmark", "")
        }
        return region == "CN" &&
            UmsEnv.applicationContext.packageManager.resolveContentProvider(AI_SETTING_AUTHORITY, 0) == null
    }
}
