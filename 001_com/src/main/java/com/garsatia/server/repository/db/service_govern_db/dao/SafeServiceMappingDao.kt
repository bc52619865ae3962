/*
 * Wraps the service-mapping DAO from the ServiceGovernDatabase singleton so that a failed call
 * returns an empty result instead of throwing. Each method forwards to that DAO. On any Throwable
 * it passes the database and the error to DatabaseThrowableHandler.handleDbError, then returns a
 * fallback value. Both the database and the DAO are fetched lazily on first use, so building this
 * wrapper does not touch the database.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * 安全的ServiceMappingDao实现
 * 使用Throwable捕获所有异常，包括UnsatisfiedLinkError和NoSuchMethodError
 */
class SafeServiceMappingDao : ServiceMappingDao {
    val databaseLazy by lazy {
        ServiceGovernDatabase.getInstance()
    }

    /**
     * This is first resolved inside a method's try block, so an error while obtaining the DAO is
     * handled the same way as a failed query.
     */
    private val daoLazy by lazy {
        databaseLazy.getServiceMappingDao()
    }

    /**
     * 根据action列表查询服务命令映射
     */
    override fun findByIds(actions: ArrayList<String>): List<ServiceMapping> {
        return try {
            daoLazy.findByIds(actions)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            // An empty list can mean that no action matched or that the query failed; callers
            // cannot tell these apart.
            emptyList()
        }
    }

    /**
     * 批量插入服务命令映射
     */
    override fun insertAll(mappingList: List<ServiceMapping>): LongArray {
        return try {
            daoLazy.insertAll(mappingList)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            longArrayOf()
        }
    }

    /**
     * 清空所有服务命令映射
     */
    override fun clear(): Int {
        return try {
            daoLazy.clear()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }

    /**
     * 获取表中记录数
     */
    override fun count(): Int {
        return try {
            daoLazy.count()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(databaseLazy, e)
            0
        }
    }
}
