/*
 * Wraps the system-result DAO from the ServiceGovernDatabase singleton and forwards every call
 * unchanged. Any Throwable is handed, together with the database, to
 * DatabaseThrowableHandler.handleDbError and turned into a fallback value. The fallback depends on
 * the return type: null for nullable results, an empty list, an empty LongArray, 0 for row counts,
 * or an empty Flow. The database and the DAO are resolved lazily on the first call, and that
 * happens inside each method's try block.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * 安全的SystemResultDao包装类
 * 封装所有数据库操作并添加异常处理
 */
class SafeSystemResultDao : SystemResultDao {
    val databaseLazy by lazy {
        ServiceGovernDatabase.getInstance()
    }

    /**
     * First accessed inside a try block, so a failure to obtain the DAO is reported and answered
     * with the fallback, just like a failed query.
     */
    private val daoLazy by lazy {
        databaseLazy.getSystemDecisionResultDao()
    }

    /**
     * 获取所有决策结果
     */
    override fun getAllSystemResults(): List<SystemResultEntity>? {
        return try {
            daoLazy.getAllSystemResults()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            // Failure yields null here, whereas getSystemResultsInRange and
            // getSystemResultsByActions fall back to an empty list, so callers must handle both
            // shapes.
            null
        }
    }

    /**
     * 插入多个决策结果
     */
    override fun insertSystemResults(result: ArrayList<SystemResultEntity>): LongArray {
        return try {
            daoLazy.insertSystemResults(result)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            // On failure the returned array has no entries, so its size no longer matches the
            // number of entities passed in.
            longArrayOf()
        }
    }

    /**
     * Returns the delegate's affected-row count. As in every write method here, 0 also stands for
     * a caught failure, so a 0 result does not prove that nothing matched.
     */
    override fun deleteByServiceAndInstance(
        serviceId: String,
        serviceInstanceId: String
    ): Int {
        return try {
            daoLazy.deleteByServiceAndInstance(serviceId, serviceInstanceId)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 根据服务ID列表查询决策结果
     */
    override fun getSystemResultsByIds(serviceIds: ArrayList<String>): List<SystemResultEntity>? {
        return try {
            daoLazy.getSystemResultsByIds(serviceIds)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            null
        }
    }

    /**
     * 根据服务ID获取决策结果
     */
    override fun getSystemResultById(serviceId: String): SystemResultEntity? {
        return try {
            daoLazy.getSystemResultById(serviceId)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            null
        }
    }
    /**
     * 根据包名获取决策结果
     */
    override fun getSystemResultsByHostPackage(packageName: String): List<SystemResultEntity>? {
        return try {
            daoLazy.getSystemResultsByHostPackage(packageName)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            null
        }
    }

    /**
     * 获取总决策结果数量
     */
    override fun deleteRebootCleanResults(): Int {
        // Forwards the delete to the delegate and returns its Int result, or 0 after a caught
        // failure.
        return try {
            daoLazy.deleteRebootCleanResults()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 更新已有的决策结果
     */
    override fun updateSystemResults(results: List<SystemResultEntity>): Int {
        return try {
            daoLazy.updateSystemResults(results)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 观察所有决策结果
     */
    override fun observeSystemResults(): Flow<List<SystemResultEntity>> {
        // Only an error raised while obtaining the Flow is caught here; anything thrown later,
        // while the returned Flow is collected, reaches the collector.
        try {
            return daoLazy.observeSystemResults()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            // flowOf() with no values completes at once without emitting, so collectors finish
            // instead of waiting for updates.
            return flowOf()
        }
    }

    /**
     * 删除指定的决策结果
     */
    override fun deleteSystemResults(vararg args: SystemResultEntity): Int {
        return try {
            // The spread operator passes the received vararg array on to the delegate as its own
            // varargs.
            daoLazy.deleteSystemResults(*args)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 根据ID删除决策结果
     */
    override fun deleteSystemResultsByIds(serviceIds: List<String>): Int {
        return try {
            daoLazy.deleteSystemResultsByIds(serviceIds)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 获取指定时间范围内的决策结果
     */
    override fun getSystemResultsInRange(startTime: Long, endTime: Long): List<SystemResultEntity> {
        return try {
            daoLazy.getSystemResultsInRange(startTime, endTime)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            // An empty list here can mean that no result fell in the range or that the query
            // failed.
            emptyList()
        }
    }

    /**
     * 清空所有决策结果
     */
    override fun clearSystemResults(): Int {
        return try {
            daoLazy.clearSystemResults()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 更新指定服务的创建时间
     */
    override fun updateCreateTimeByServiceId(time: Long, serviceId: String): Int {
        return try {
            daoLazy.updateCreateTimeByServiceId(time, serviceId)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 删除已过期的数据
     */
    override fun deleteExpiredResults(startTime: Long, endTime: Long): Int {
        return try {
            daoLazy.deleteExpiredResults(startTime, endTime)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 根据多个Action查询系统决策结果
     */
    override fun getSystemResultsByActions(actions: ArrayList<String>): List<SystemResultEntity> {
        return try {
            daoLazy.getSystemResultsByActions(actions)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            emptyList()
        }
    }

    /**
     * Forwards the package list unchanged; the delegate's query decides what an empty list does.
     */
    override fun deleteByHostPackages(pkg: List<String>): Int {
        return try {
            daoLazy.deleteByHostPackages(pkg)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    override fun updateCreateTimeByInstance(
        time: Long,
        serviceId: String,
        serviceInstanceId: String
    ): Int {
        // Passes time, serviceId and serviceInstanceId to the delegate in that order and returns
        // its Int, or 0 after a caught failure.
        return try {
            daoLazy.updateCreateTimeByInstance(time, serviceId, serviceInstanceId)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }
}
