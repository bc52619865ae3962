/*
 * Suspending block that asks the manager's cloud store for all data with arguments 4 and null.
 * Before that it logs and applies a start delay, which is 0 ms with noCache and 30000 ms without.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CardConfigurationManagerRequestServerConfigOnStartClosure1x1(
    private val noCache: Boolean,
    private val manager: CardConfigurationManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without noCache the request is postponed
        val delayTime = if (noCache) {
            0L
        } else {
            30000L
        }
        CardLogger.d("CardConfigurationManager") {
            "delayTime: $delayTime"
        }
        // delay suspends rather than blocks the thread. If the scope is cancelled during the 30 s
        // wait, the block ends before any request is sent.
        if (delayTime > 0) {
            delay(delayTime)
        }
        manager.getCloudStore().requestAllData(4, null)
    }
}
