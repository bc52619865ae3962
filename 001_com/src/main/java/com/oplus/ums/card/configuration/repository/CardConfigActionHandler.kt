package com.oplus.ums.card.configuration.repository

import teltavel.card.AnimEndListener
import teltavel.card.CardRegistry
import com.oplus.garsatia.ums.cardservice.repository.RepositoryLambda
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.addIndependent
import io.reactivex.internal.disposables.DisposableHelper
import kotlinx.coroutines.launch

/**
 * caseIndex fixes the payload type: 0 a CardConfigurationManager, 1 a CardConfigRepository, any
 * other value a CardRegistry. The type of p1 depends on it as well.
 */
class CardConfigActionHandler(private val payload: Any?, private val caseIndex: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (this.caseIndex) {
            0 -> {
                val cardConfigurationManager = this.payload as CardConfigurationManager
                // launch only schedules the request, so the subscription below is disposed without
                // waiting for the request to finish.
                CoroutineScopes.getIoScope().launch(
                    block = CardConfigurationManagerRequestServerConfigOnStartClosure1x1(p1 as Boolean?, cardConfigurationManager)
                )
                val disposable = cardConfigurationManager.configSubscription
                // The subscription may never have been set; dispose only when present.
                if (disposable != null) {
                    DisposableHelper.dispose(disposable)
                }
            }
            1 -> {
                val cardConfigRepository = this.payload as CardConfigRepository
                CardLogger.infoChunked("CardConfigRepository", "subscribeCardConfigDbCacheChange: " + (p1 as Boolean?), false)
                cardConfigRepository.reloadCardConfigCache()
            }
            else -> {
                val cardRegistry = this.payload as CardRegistry

                var i = 0
                // The listener list must be an ArrayList, otherwise the cast throws.
                for (configItem in cardRegistry.listeners.value as ArrayList<AnimEndListener>) {
                    val index = i
                    i++
                    addIndependent(p1 as AnimationChain, if (index == 0) 0L else 50L, RepositoryLambda(configItem, 4))
                }
            }
        }
    }
}
