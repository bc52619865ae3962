/*
 * Handles errors from the card switching mapping subscription by logging the exception message
 * only.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.flow.FlowCollector

class CardConfigurationProviderProxySubscribeCardSwitchingMappingChangeClosure2 :
    suspend (FlowCollector<Boolean>, Throwable) -> Unit {

    /**
     * Nothing is emitted to the collector and the error is not rethrown, so it ends here.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        CardLogger.debugLazy(TAG) {
            "订阅卡片切换映射变化异常: ${e.message}"
        }
    }

    companion object {
        private const val TAG = "CardConfigurationProxy"
    }
}
