/*
 * Pushes a card's cached UI data to its callback once, when run as a Runnable. Only a non-null
 * config whose type is not 60 and whose category is 1, 2, 3 or 6 qualifies; every other case only
 * logs. For a qualifying card, it loads the cached UI data from the policy's card data store. The
 * data goes to a UIDataProcessor looked up by name, and then its uiData goes to the guarded
 * callback.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.ums.card.common.Injector
import com.oplus.garsatia.ums.cardservice.valueobject.policy.GuardedCallbackDispatcher
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.domain.card.cache.UIDataProcessor
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CardIdentifyLogSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class CardCacheObserveTask(
    @JvmField val cardConfig: DecisionCardConfig?,
    @JvmField val policy: UiDataChannelPolicy,
    @JvmField val cardIdentify: CardIdentify,
    @JvmField val callback: GuardedCallbackDispatcher
) : Runnable {
    override fun run() {
        // A null config ends the task after a debug log, with nothing loaded or delivered.
        if (cardConfig == null) {
            DebugLog.debug("UiDataChannelPolicy") { "${cardIdentify.toDisplayName()} observeCardCache: cardConfig is null" }
            return
        }
        val category = cardConfig.category
        if (cardConfig.type != 60 &&
            (category == 1 ||
                category == 2 ||
                category == 3 ||
                category == 6)
        ) {
            val cachedUi = policy.cardDataStore.value.loadUiData(cardIdentify, cardConfig)
            // Processing runs before the callback is invoked. If the injector has no processor for
            // the chosen name, the safe call skips processing.
            if (cachedUi != null) {
                // 按卡片类别与类型选取缓存处理器
                Injector.factoryByName<UIDataProcessor>(
                    if (cardConfig.category != 1 && cardConfig.type == 60) "advice" else "normal"
                )?.process(cachedUi)
            }
            // A null cache result is only logged: no processor runs and the callback is never
            // invoked.
            if (cachedUi == null) {
                DebugLog.debug("UiDataChannelPolicy") { "${cardIdentify.toDisplayName()} observeCardCache: return cacheData null" }
            } else {
                // runCatching keeps an exception from the callback out of run(). The exception is
                // logged as a warning with its message, and the success debug log is skipped.
                runCatching {
                    callback.invoke(cachedUi.uiData)
                    DebugLog.debugLazy("UiDataChannelPolicy", MessageSupplier(cardIdentify, 0))
                }.onFailure {
                    DebugLog.warn("UiDataChannelPolicy", cardIdentify.toDisplayName() + " observeCardCache: convertUiData error = " + it.message)
                }
            }
            return
        }
        // Reached only for a non-null config that fails the type or category check.
        DebugLog.debugLazy("UiDataChannelPolicy", CardIdentifyLogSupplier(cardIdentify, 1))
    }
}
