package com.oplus.garsatia.ums.cardservice.repository

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepository
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.repository.CardConfigurationManager
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

/**
 * One callable whose behaviour is picked by kind; target and the argument are cast to the types
 * that kind expects, and a mismatch throws ClassCastException. Kinds 2 to 4 (the card config
 * repository's cache error, the static card proxy's notify and an animation end), on members that
 * exist nowhere in that form, are not built: nothing creates them.
 */
class RepositoryLambda(
    private val target: Any?,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Kinds 0 and 1 are side effects and return Unit; any other kind returns a Boolean.
        when (kind) {
            0 -> {
                val repository = target as CardCreatorRepository
                val result = p1 as List<CardConfig>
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
