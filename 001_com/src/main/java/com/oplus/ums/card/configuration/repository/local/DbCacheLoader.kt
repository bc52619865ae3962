/*
 * Handles a list of CardConfigPo loaded from the database cache. It logs the list, records
 * sourceId as the startup type, marks the cache as present, and then filters out configs the
 * current environment cannot use. Rejected configs collect in a shared extraMap keyed by category
 * and are deleted from the data source. The survivors, with normalized categories, seed
 * repository.cardConfigs only if that list is still empty. Finally it emits to resultSubject
 * whether the load counts as empty.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheLogLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.ConfigFilterLambda
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper
import com.oplus.ums.card.configuration.repository.StartupTypeLog

class DbCacheLoader(
    private val sourceId: Int,
    private val repository: CardConfigRepository,
) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        val data = o as List<CardConfigPo>
        val dbLastVersion = data.map { it.type }
        CardLogger.info(
            "CardConfigRepository",
            "loadCardConfigDBCache(${data.size}): $dbLastVersion",
            extraString = false
        )

        // getAndSet swaps in the new source atomically, so the previous startup type can be logged
        // before the status is recomputed.
        val oldStartupType = CardConfigStatusHelper.startupType.value.getAndSet(sourceId)
        CardLogger.debugLazy("CardConfigStatusHelper", StartupTypeLog(oldStartupType, sourceId))
        CardConfigStatusHelper.checkAndUpdateStatus()
        CardConfigStatusHelper.getStatus()

        // 有缓存时更新缓存能力
        if (data.isNotEmpty()) {
            CardLogger.debugLazy("CardConfigStatusHelper", { "update hasCache to be true" })
            // compareAndSet makes the status recheck happen only on the first change of hasCache
            // from false to true; later non-empty loads skip it.
            if (CardConfigStatusHelper.hasCache.compareAndSet(false, true)) {
                CardConfigStatusHelper.checkAndUpdateStatus()
            }
            CardConfigStatusHelper.getStatus()
        }

        // 指定处理器不支持的配置信息的缓存
        val extraMap = mutableMapOf<Int, MutableList<Any>>()
        // The filters share extraMap and run lazily per element in this order. A config rejected
        // by one of the first four filters is bucketed by that filter and is not seen by the later
        // ones. Each survivor then has its category mapped by CardConfigSwitchFunction(0).
        val fliterList = data.asSequence()
            .filter(ExtraMapFilter(repository, extraMap))
            .filter(QuickAppFilter(repository,extraMap))
            .filter(FeatureOptionFilter(repository,extraMap))

            .filter(HiddenElementFilter(repository,extraMap))
            .filter { ConfigFilterLambda(repository, 1)(it) as Boolean }
            .map { CardConfigSwitchFunction(0)(it) as CardConfigPo }
            .toList()
        CardLogger.debugLazy("CardConfigRepository", CacheLogLambda(extraMap, 1))
        extraMap.forEach { (processor, configs) ->
            repository.cardConfigDataSource.value.deleteCardConfigs(processor, configs.filterIsInstance<CardConfigExtraVO>())
        }
        if (fliterList.isNotEmpty()) {
            // 将有效的配置信息存入 cardConfigs
            if (repository.cardConfigs.isEmpty()) {
                // Cache results never replace configs that are already present; applyCardConfigs
                // runs only when this load fills an empty list.
                repository.cardConfigs.addAll(fliterList as List<CardConfigPo>)
                repository.applyCardConfigs(
                    shouldTriggerChange = true,
                    from = CardConfigRepository.UpdateFrom.CACHE_LOAD
                )
            }
        }
        val localCount = repository.rawCardConfigDao.value.count()
        CardLogger.debugLazy("CardConfigRepository") { "loadCardConfigDBCache localCount = $localCount" }
        // Emits true when the cache list was empty or the raw DAO count is zero or less. For
        // example, 3 cached configs with a count of 0 still emit true.
        repository.resultSubject.onNext(data.isEmpty() || localCount <= 0)
    }
}
