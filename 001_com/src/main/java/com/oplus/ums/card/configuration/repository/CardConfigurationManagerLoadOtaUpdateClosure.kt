/*
 * Suspending block that reads OtaHelper's update flag and logs it as info. When the flag is true,
 * it has the manager subscribe to config changes. When it is false, it subscribes to nothing and
 * only writes a debug log.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.OtaHelper
import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.CoroutineScope

internal class CardConfigurationManagerLoadOtaUpdateClosure(
    private val manager: CardConfigurationManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val isOtaUpdate = OtaHelper.getOtaUpdate()
        CardLogger.infoChunked("CardConfigurationManager", "loadOtaUpdate: $isOtaUpdate", false)
        // Only refresh after an OTA update was detected
        if (isOtaUpdate) {
            manager.subscribeConfigChanges()
        } else {
            CardLogger.d("CardConfigurationManager") { "Skip server request on CTS init to avoid blocking." }
        }
    }
}
