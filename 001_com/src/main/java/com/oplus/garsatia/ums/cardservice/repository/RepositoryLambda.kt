package com.oplus.garsatia.ums.cardservice.repository

import teltavel.card.AnimEndListener
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.thread.LazyCardInit
import com.oplus.ums.card.configuration.repository.CardConfigurationManager
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.garsatia.teltavel.main.anim.AnimChannelData
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

/**
 * One callable whose behaviour is picked by kind; target and the argument are cast to the types
 * that kind expects, and a mismatch throws ClassCastException.
 */
class RepositoryLambda(
    private val target: Any?,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Kinds 0 to 4 are side effects and return Unit; any other kind returns a Boolean.
        when (kind) {
            0 -> {
                val repository = target as CardCreatorRepository
                val result = p1 as List<*>
                DebugLog.log(
                    "CardCreatorRepository",
                    "scanned_notify_ initObservable.subscribe, cardConfigChangeBehavior.onNext"
                )
                // Republishes the scanned config list to subscribers of cardConfigSubject.
                repository.cardConfigSubject.onNext(result)
            }

            1 -> {
                val manager = target as CardConfigurationManager
                val error = p1 as Throwable
                CardLogger.error(
                    "CardConfigurationManager",
                    "getCardConfigDbCacheStatus: error = $error"
                )
                // Disposing the subscription after an error stops further cache status updates
                // until it is subscribed again.
                manager.configSubscription?.dispose()
            }

            2 -> {
                val repository = target as CardConfigRepository
                val error = p1 as Throwable
                CardLogger.warn("CardConfigRepository", "subscribeCardConfigDbCacheChange failed: ${error.message}")
                repository.onCardConfigDbCacheError()
            }

            3 -> {
                val proxy = target as StaticCardProviderProxy
                // The Boolean state is not read; any emission triggers a full notify from copies
                // of both card lists.
                val state = p1 as Boolean?
                CardLogger.debugLazy("StaticCardProviderProxy", LazyCardInit(2))
                // The lists are copied with toList, so the notify call works on a snapshot rather
                // than the live collections.
                proxy.notifyDataChange(proxy.cachedCards.toList(), proxy.rawCards.toList(), true)
            }

            4 -> {
                val animEnd = target as AnimEndListener
                val afterParallel = p1 as AnimChannelData
                // this branch always ends in a NullPointerException
                throw NullPointerException()
            }

            else -> {
                val info = target as RepoInfo
                val other = p1 as RepoInfo
                // Two entries match when either the hash or the serviceId is equal, so a shared
                // serviceId with a different hash still counts as the same.
                return other.hash == info.hash || other.serviceId == info.serviceId
            }
        }
        return Unit
    }
}
