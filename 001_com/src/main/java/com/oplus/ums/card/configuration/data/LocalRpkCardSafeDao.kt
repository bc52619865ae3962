/*
 * Wraps the RPK card configuration DAO so that each call runs inside runCatching. Each method
 * forwards to the real DAO taken from the injected CardConfigDatabase. Any thrown error is passed
 * with the database to handleDatabaseError. Queries then fall back to an empty list, or 0 for
 * deleteByCodes.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 卡片配置表的Dao防护层封装
 * */
class LocalRpkCardSafeDao : LocalRpkCardDao, KoinComponent {

    internal val database by inject<CardConfigDatabase>()

    /**
     * This is resolved on first use inside a runCatching block, so a failing getRpkCardConfigDao
     * is caught too, and lazy retries it on the next call.
     */
    private val dao: LocalRpkCardDao by lazy {
        database.getRpkCardConfigDao()
    }

    override fun insertCards(cardConfigs: List<RpkLocalCardConfig>) {
        kotlin.runCatching {
            dao.insertCards(cardConfigs)
        }.onFailure {
            handleDatabaseError(database, it)
        }
    }

    override fun deleteCards(cardConfigs: List<RpkLocalCardConfig>) {
        kotlin.runCatching {
            dao.deleteCards(cardConfigs)
        }.onFailure {
            handleDatabaseError(database, it)
        }
    }

    override fun queryCards(): List<RpkLocalCardConfig> {
        return kotlin.runCatching {
            dao.queryCards()
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(emptyList())
    }

    override fun queryIds(): List<Int> {
        return kotlin.runCatching {
            dao.queryIds()
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(emptyList())
    }

    /**
     * A failure returns 0, the same value as a delete that matched no rows, so callers cannot tell
     * the two apart.
     */
    override fun deleteByCodes(packages: List<String>): Int {
        return kotlin.runCatching {
            dao.deleteByCodes(packages)
        }.onFailure {
            handleDatabaseError(database, it)
        }.getOrDefault(0)
    }

    override fun replaceMappings(data: Map<String, List<RpkLocalCardConfig>>) {
        kotlin.runCatching {
            dao.replaceMappings(data)
        }.onFailure {
            handleDatabaseError(database, it)
        }
    }
}
