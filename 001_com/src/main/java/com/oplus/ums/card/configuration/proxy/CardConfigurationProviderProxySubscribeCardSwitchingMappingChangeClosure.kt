/*
 * Reacts to card switching mapping updates by logging and telling the proxy to notify under a
 * fixed key.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.ums.card.common.log.CardLogger

class CardConfigurationProviderProxySubscribeCardSwitchingMappingChangeClosure(
    private val proxy: CardConfigurationProviderProxy
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(changed: Boolean) {
        CardLogger.debugLazy(TAG) {
            "卡片切换映射发生变化"
        }
        // Notifies for both true and false; the changed flag is not read.
        proxy.notifyChange("card_switching_mapping")
    }

    companion object {
        private const val TAG = "CardConfigurationProxy"
    }
}
