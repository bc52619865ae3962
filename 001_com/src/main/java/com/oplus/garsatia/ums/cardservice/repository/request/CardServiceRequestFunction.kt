package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.configuration.repository.SeedingCardLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.CardListLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared one-argument function; [type] selects which of its creators' lambdas this instance runs.
 */
class CardServiceRequestFunction(private val arg: Any, private val type: Int) : (Any?) -> Any? {

    /**
     * Casts of arg and p1 throw ClassCastException when the caller's type does not match the
     * branch picked by type; no branch checks first.
     */
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                val repository = arg as CardServiceDisplayDataRepository
                val result = p1 as CardConfigResult
                // Each call builds a new scope on the cache dispatcher and returns without
                // waiting, so the work runs after invoke has already returned Unit.
                CoroutineScope(CardDispatchers.getCacheDispatcher()).launch(
                    block = CardServiceDisplayDataRepositoryObserveCardChangesClosure1x1(repository, result)
                )
                return Unit
            }
            1 -> {
                val proxy = arg as SeedingCardProviderProxy
                @Suppress("UNCHECKED_CAST")
                val list = p1 as List<Nothing>
                // Only a list whose elements differ from the cached entities triggers an update;
                // an identical list is logged and dropped.
                if (!CollectionUtils.isSameElements(list, proxy.entityCache)) {
                    CardLogger.debugLazy("SeedingCardProviderProxy", SeedingCardLogSupplier(1, list, proxy))
                    // Order matters: entities are updated first, the cloud cache is refreshed with
                    // the result, and then configs are assembled from the new entity cache.
                    val updated = proxy.updateEntities(list)
                    proxy.updateCloudCardConfigsCache(proxy.cloudCache, updated)
                    CardLogger.infoChunked("SeedingCardProviderProxy", "from subscribeAppLocalCardConfigs", false)
                    proxy.assembleCardConfigs(proxy.entityCache, proxy.serviceSearchCache, true)
                } else {
                    CardLogger.debugLazy("SeedingCardProviderProxy", CardListLogSupplier(list, 0))
                }
                return Unit
            }
            else -> {
                val value = arg as String
                // Any type other than 0 or 1 lands here, so an unknown type value is read as a
                // string argument with a SceneResultEntity input.
                return SceneDecisionProvider.isNotSameService(p1 as SceneResultEntity, value)
            }
        }
    }
}
