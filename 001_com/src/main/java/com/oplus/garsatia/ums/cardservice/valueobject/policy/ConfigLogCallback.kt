/*
 * Logs one of two events, chosen by kind. Kind 0 treats the argument as a byte array and logs its
 * size. Any other kind treats it as a Throwable and logs it as a subscription error.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger

internal class ConfigLogCallback(
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val byteArray = p1 as ByteArray
                DebugLog.info(
                    "CardConfigurationPolicy",
                    "config byteArray size is: ${byteArray.size}, callbackCache is null."
                )
            }

            else -> {
                // Any argument that is not a Throwable fails at this cast.
                val throwable = p1 as Throwable
                CardLogger.errorWithThrowable(
                    "CardConfigRepository",
                    "subscribeCloudCardConfigs error",
                    throwable
                )
            }
        }
    }
}
