/*
 * Runs one of two callbacks picked by the constructor's mode, with the target and argument cast to
 * match. In mode 0 the entity list is logged first, then each entity's UI data is stored under a
 * CardIdentify key, and the fetch flag is set last. Any other mode returns whatever the service's
 * locale handler returns.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.configuration.data.RestApiService
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheManagerImpl
import java.util.Locale
import org.koin.core.component.KoinComponent

/**
 * Shared callback: mode 0 fills the cache manager from loaded entities,
 * any other mode forwards a locale change to the rest api service.
 */
class CacheLoadLambda(@JvmField val target: KoinComponent, @JvmField val mode: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                // The mode decides the cast, so mode 0 needs a CacheManagerImpl target; any other
                // target fails with ClassCastException.
                val cacheManagerImpl = target as CacheManagerImpl
                val cardCacheDataEntities = p1 as List<CacheDataEntity>?
                DebugLog.logLazy("CacheManagerImpl", CacheListLogLambda(cardCacheDataEntities.orEmpty(), 0))
                for (cacheDataEntity in cardCacheDataEntities!!) {
                    cacheManagerImpl.dataCache.put(
                        CardIdentify(cacheDataEntity.cardIndex, cacheDataEntity.cardType, cacheDataEntity.hostId),
                        cacheDataEntity.uiData
                    )
                }
                // This runs only after every entity is stored, so an exception partway through the
                // loop leaves the flag unset.
                cacheManagerImpl.fetchDisabled.set(true)
                return Unit
            }
            else -> return (target as RestApiService).onLocaleChange(p1 as Locale)
        }
    }
}
