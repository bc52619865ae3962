/*
 * Gives the provider the scheme number that the removal tracking events report.
 */
package com.oplus.ums.groupcard.provider

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the removal scheme from secure settings, falling back to 2 when reading fails.
 */
internal class RemoveGroupCardProviderGetSchemeBySettingsClosure2 : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return Result.runCatching {
            // The 0 is the default passed to the lookup, distinct from the 2 that getOrDefault
            // returns after a thrown exception is logged at debug level.
            AppSettingUtils.getSecureInt(UmsEnv.applicationContext.contentResolver, "com_garsatia_cgp_remove_scheme", 0)
        }.onFailure { LogUtils2.logger.debug("RemoveGroupCardProvider", "getSchemeBySettings error: $it") }
            .getOrDefault(2)
    }
}
