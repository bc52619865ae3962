/*
 * Reads a JSON timbre config from the secure setting "key_speech_assist_timbre_info" and parses it
 * into a SettingConfig. It then publishes the result in HeadsetSettingManager.settingConfig. A
 * null result or a roleType of "USER_TIMBRE" publishes a default SettingConfig() instead. Any
 * throwable is logged and leaves the previous shared value in place.
 */
package com.oplus.garsatia.ums.headset.xiaobutts

import android.provider.Settings
import androidx.window.embedding.ErrorLogHelper
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2

class ParseSettingConfigTask : Runnable {
    override fun run() {
        val settingConfigTemp: SettingConfig?
        try {
            val configJson = Settings.Secure.getString(
                UmsEnv.applicationContext.contentResolver,
                "key_speech_assist_timbre_info"
            )
            LogUtils2.debug("HeadsetSettingManager", "parseConfig, configJson = $configJson")
            // The nullable cast lets a null parse result reach the fallback check below instead of
            // failing here.
            settingConfigTemp = JsonUtils2.fromJson(
                configJson,
                object : TypeToken<SettingConfig>() {}.type
            ) as SettingConfig?
            LogUtils2.debug("HeadsetSettingManager", "parseConfig, settingConfigTemp = $settingConfigTemp")
            // A missing config or a user timbre falls back to the default config
            if (null == settingConfigTemp || settingConfigTemp.roleType == "USER_TIMBRE") {
                HeadsetSettingManager.settingConfig = SettingConfig()
            } else {
                HeadsetSettingManager.settingConfig = settingConfigTemp
            }
        } catch (throwable: Throwable) {
            // Catches any Throwable, including a failed cast, so no new config is assigned on
            // error.
            ErrorLogHelper.logError("parseConfig, get settings value exception ", throwable.message, "HeadsetSettingManager")
        }

        // Runs after both paths, so it logs whichever config is current.
        LogUtils2.debug("HeadsetSettingManager", "parseConfig, settingConfigCache = ${HeadsetSettingManager.settingConfig}")
    }
}
