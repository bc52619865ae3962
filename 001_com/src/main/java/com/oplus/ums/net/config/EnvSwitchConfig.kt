/*
 * Decides whether the test environment is active by reading the global setting ums_env_key through
 * the application's content resolver; only the value 1 counts as test, and 0 is the default.
 */
package com.oplus.ums.net.config

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

internal object EnvSwitchConfig {
    @JvmStatic
    fun isTestEnv(): Boolean {
            val appContext = UmsEnv.applicationContext
            val contentResolver = appContext.contentResolver
            val umsEnvKeyValue = AppSettingUtils.getGlobalInt(contentResolver, "ums_env_key", 0)
            var isTest = umsEnvKeyValue == 1
            // env_key is read only for the log line below and never changes the returned value.
            val envKeyValue = AppSettingUtils.getGlobalInt(appContext.contentResolver, "env_key", -1)
            LogUtils2.i(
                "EnvSwitchConfig_release"
            ) { "isTest: $isTest, ums_env_key_value: $umsEnvKeyValue, env_key_value: $envKeyValue" }
            return isTest
        }
}
