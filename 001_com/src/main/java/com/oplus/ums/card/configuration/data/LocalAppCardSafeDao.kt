/*
 * Guards the local app card DAO from the injected CardConfigDatabase. Each read, replace, insert
 * and delete catches any Throwable and passes it with the database to handleDatabaseError. It then
 * returns an empty list, 0, or nothing. Only getAllTypes, getAll and insertAll write a debug log
 * before calling the DAO.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 本地卡片表数据安全访问器（异常安全）
 * 专供本地卡片配置使用
 */
internal class LocalAppCardSafeDao : LocalAppCardDao, KoinComponent {

    internal val database by inject<CardConfigDatabase>()

    /**
     * SYNCHRONIZED lazy init makes concurrent first callers share a single DAO fetched from the
     * database.
     */
    private val localCardDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { database.getAppCardConfigDao() }

    override fun getAllTypes(): List<Int> {
        return try {
            CardLogger.debug(TAG, "getAppLocalCardConfigTypes")
            localCardDao.getAllTypes()
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
            emptyList()
        }
    }

    override fun getAll(): List<AppLocalCardConfig> {
        return try {
            CardLogger.debug(TAG, "getAppLocalCardConfigEntities")
            localCardDao.getAll()
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
            emptyList()
        }
    }

    /**
     * A failed replace is swallowed, so callers cannot tell whether the table changed.
     */
    override fun replaceAll(cardConfigs: List<AppLocalCardConfig>) {
        try {
            localCardDao.replaceAll(cardConfigs)
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
        }
    }

    /**
     * Delegates the map as is; a database failure is handled here and swallowed.
     */
    override fun replaceAllByMap(data: Map<String, List<AppLocalCardConfig>>) {
        try {
            localCardDao.replaceAllByMap(data)
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
        }
    }

    /**
     * Returns the count the DAO reports. A failure also yields 0, which looks the same as no
     * matching packages.
     */
    override fun deleteByPackageNames(packages: List<String>): Int {
        return try {
            localCardDao.deleteByPackageNames(packages)
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
            0
        }
    }

    /**
     * Like deleteByPackageNames, 0 stands for both an empty table and a failed delete.
     */
    override fun deleteAll(): Int {
        return try {
            localCardDao.deleteAll()
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
            0
        }
    }

    /**
     * The error is handled and not rethrown, so callers get no signal that the insert failed.
     */
    override fun insertAll(cardConfigs: List<AppLocalCardConfig>) {
        try {
            CardLogger.debug(TAG, "insertAppLocalCardConfigEntities")
            localCardDao.insertAll(cardConfigs)
        } catch (throwable: Throwable) {
            handleDatabaseError(database, throwable)
        }
    }

    private companion object {
        private const val TAG = "LocalAppCardSafeDao"
    }
}
