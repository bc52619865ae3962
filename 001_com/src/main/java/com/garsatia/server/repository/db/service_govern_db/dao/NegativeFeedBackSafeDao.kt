/*
 * Passes every NegativeFeedBackDao call through to the DAO obtained lazily from the
 * ServiceGovernDatabase singleton and catches any Throwable it throws. Each failure goes with the
 * database to DatabaseThrowableHandler.handleDbError, and then the method returns a neutral value:
 * 0L for the insert, an empty list for the queries, and 0 for the delete counts. So a caller
 * cannot tell a failed call from one that matched nothing. The database is resolved outside
 * runCatching, while the inner dao is first resolved inside it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * SafeDBDao封装层,所有Dao方法不向外抛出数据库异常
 */
class NegativeFeedBackSafeDao : NegativeFeedBackDao {

    val database: ServiceGovernDatabase by lazy {
        ServiceGovernDatabase.getInstance()
    }

    /**
     * First resolved inside a runCatching block, so an error from getNegativeFeedbackDao is caught
     * like a query error.
     */
    val dao: NegativeFeedBackDao by lazy {
        database.getNegativeFeedbackDao()
    }

    override fun insertFeedBack(entity: NegativeFeedBackEntity): Long {
        val database = this.database
        return runCatching {
            dao.insertFeedBack(entity)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0L
    }

    override fun getAll(): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getAll()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    /**
     * The id list goes to the inner DAO unchanged; how an empty list behaves is up to that DAO.
     */
    override fun getByServiceIds(serviceIds: ArrayList<String>): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByServiceIds(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByReasons(reasons: List<Int>): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByReasons(reasons)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByServiceId(serviceId: String): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByServiceId(serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByReasonAndServiceId(feedbackReason: Int, serviceId: String): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByReasonAndServiceId(feedbackReason, serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    /**
     * Returns the inner DAO's delete count, or 0 on failure, which is the same value as when no
     * rows matched.
     */
    override fun deleteByInstanceIds(instanceIds: ArrayList<String>): Int {
        val database = this.database
        return runCatching {
            dao.deleteByInstanceIds(instanceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0
    }

    override fun deleteByServiceIds(serviceIds: ArrayList<String>): Int {
        val database = this.database
        return runCatching {
            dao.deleteByServiceIds(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0
    }
}
