/*
 * Runs one of two actions chosen by caseIndex. With 0 it starts a server-config request on the IO
 * scope, passing p1 as a Boolean, and then disposes the manager's config subscription. With any
 * other value it logs p1 and reloads the repository's card config cache.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import kotlinx.coroutines.launch

/**
 * caseIndex fixes the payload type: 0 a CardConfigurationManager, any other value a
 * CardConfigRepository. The type of p1 depends on it as well.
 */
class CardConfigActionHandler(private val payload: Any?, private val caseIndex: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (this.caseIndex) {
            0 -> {
                val cardConfigurationManager = this.payload as CardConfigurationManager
                // The cast is non-null here, so a null p1 throws, while the other branch accepts
                // null.
                CoroutineScopes.getIoScope().launch(
                    block = CardConfigurationManagerRequestServerConfigOnStartClosure1x1(p1 as Boolean, cardConfigurationManager)
                )
                // launch returns without waiting, so the subscription is disposed while the
                // request may still be running; a null subscription is skipped.
                val disposable = cardConfigurationManager.configSubscription
                disposable?.dispose()
            }
            else -> {
                val cardConfigRepository = this.payload as CardConfigRepository
                CardLogger.infoChunked("CardConfigRepository", "subscribeCardConfigDbCacheChange: " + (p1 as Boolean?), false)
                cardConfigRepository.reloadCardConfigCache()
            }
        }
    }
}
