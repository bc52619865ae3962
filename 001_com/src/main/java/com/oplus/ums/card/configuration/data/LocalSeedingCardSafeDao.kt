/*
 * Wraps the seedling card configuration DAO the same guarded way: each call is caught, reported
 * through handleDatabaseError, and queries fall back to an empty list or 0. The real DAO is
 * fetched lazily from the injected CardConfigDatabase. A few calls log a debug tag before running.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalId
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 卡片配置表的Dao防护层封装
 * */
class LocalSeedingCardSafeDao : SeedlingCardConfigDao, KoinComponent {

    internal val database by inject<CardConfigDatabase>()

    private val dao: SeedlingCardConfigDao by lazy {
        database.getSeedlingCardConfigDao()
    }

    /**
     * Runs count() and then replaceAll() in that order and discards the count. Each call catches
     * its own failure, so replaceAll still runs when count fails.
     */
    override fun insertAll(cardConfigs: List<SeedlingLocalCardConfig>) {
        // 先清空全部旧数据，再全量写入
        count()
        replaceAll(cardConfigs)
    }

    override fun replaceAll(cardConfigs: List<SeedlingLocalCardConfig>) {
        runCatching {
            CardLogger.debug("LocalSeedingCardSafeDao", "insertSeedingLocalCardConfigEntities")
            dao.replaceAll(cardConfigs)
        }.onFailure {
            handleDatabaseError(database, it)
        }
    }

    override fun getAll(): List<SeedlingLocalCardConfig> {
        return runCatching {
            CardLogger.debug("LocalSeedingCardSafeDao", "getSeedingLocalCardConfigEntities")
            dao.getAll()
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(emptyList())
    }

    /**
     * The serviceId argument is passed straight through as the package key, and a failure yields
     * an empty list.
     */
    override fun getByPackage(serviceId: String): List<SeedlingLocalCardConfig> {
        return runCatching {
            dao.getByPackage(serviceId)
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(emptyList())
    }

    override fun getCategories(): List<SeedlingLocalId> {
        return runCatching {
            dao.getCategories()
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(emptyList())
    }

    /**
     * A failure returns 0, which looks the same as an empty table to callers.
     */
    override fun count(): Int {
        return runCatching {
            CardLogger.debug("LocalSeedingCardSafeDao", "deleteAllSeedingLocalCardConfigEntities")
            dao.count()
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(0)
    }
}
