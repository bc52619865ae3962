/*
 * Wraps the cloud card config DAO from the injected CardConfigDatabase so that no call can throw
 * to its caller. Each method forwards to that DAO inside a try that catches any Throwable and
 * passes it to database.handleDatabaseError. It then returns a fallback: an empty list, 0, null,
 * or nothing for replaceAll. The DAO is fetched from the database only once, on the first call. A
 * caller therefore cannot tell a failed query from an empty table or a missing version.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 云端卡片表数据安全访问器（异常安全）
 */
internal class CloudCardConfigSafeDao : RawCardConfigDao, KoinComponent {

    /**
     * Koin's inject is a lazy delegate, so the database is resolved on first use, not at
     * construction.
     */
    private val database by inject<CardConfigDatabase>()

    /**
     * SYNCHRONIZED makes concurrent first calls share a single DAO instance fetched from the
     * database.
     */
    private val cloudCardDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { database.getCloudCardConfigDao() }

    override fun getAll(): List<RawCardConfigPO> {
        return try {
            // getAll is the only method here that writes a debug log.
            CardLogger.debug(TAG, "getCloudCardConfigEntities")
            cloudCardDao.getAll()
        } catch (throwable: Throwable) {
            // The error goes to the database's own handler and is then swallowed, so the caller
            // gets the fallback below instead of an exception.
            database.handleDatabaseError(throwable)
            emptyList()
        }
    }

    override fun count(): Int {
        return try {
            cloudCardDao.count()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            0
        }
    }

    override fun getPriorities(): List<Int> {
        return try {
            cloudCardDao.getPriorities()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            emptyList()
        }
    }

    override fun getByPriority(priority: Int): List<RawCardConfigPO> {
        return try {
            cloudCardDao.getByPriority(priority)
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            emptyList()
        }
    }

    override fun getByPackage(serviceId: String): List<RawCardConfigPO> {
        return try {
            cloudCardDao.getByPackage(serviceId)
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            emptyList()
        }
    }

    /**
     * Config rows and data versions are handed on together in one DAO call. A failure is
     * swallowed, so the caller gets no sign of whether the replace happened.
     */
    override fun replaceAll(cardConfigs: List<RawCardConfigPO>, dataVersions: java.util.ArrayList<com.oplus.ums.card.configuration.data.entity.DataVersion>) {
        try {
            cloudCardDao.replaceAll(cardConfigs,dataVersions)
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
        }
    }

    /**
     * All five version getters return null on failure, which looks the same to the caller as a
     * version that is not stored.
     */
    override fun getLocalVersion(): String? {
        return try {
            cloudCardDao.getLocalVersion()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            null
        }
    }

    override fun getCloudVersion(): String? {
        return try {
            cloudCardDao.getCloudVersion()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            null
        }
    }

    override fun getCardVersion(): String? {
        return try {
            cloudCardDao.getCardVersion()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            null
        }
    }

    override fun getSeedlingVersion(): String? {
        return try {
            cloudCardDao.getSeedlingVersion()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            null
        }
    }

    override fun getNebulaVersion(): String? {
        return try {
            cloudCardDao.getNebulaVersion()
        } catch (throwable: Throwable) {
            database.handleDatabaseError(throwable)
            null
        }
    }


    /**
     * TAG is used only by the debug log in getAll.
     */
    private companion object {
        private const val TAG = "CloudCardConfigSafeDao"
    }
}
