package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * SafeDBDao封装层,所有Dao方法不向外抛出数据库异常
 */
class NegativeFeedBackSafeDao : NegativeFeedBackDao {

    /**
     * The database instance is looked up on first use, so constructing this wrapper does not open
     * or create it.
     */
    val database: ServiceGovernDatabase by lazy {
        ServiceGovernDatabase.getInstance()
    }

    val dao: NegativeFeedBackDao by lazy {
        database.getSystemDecisionResultDao()
    }

    /**
     * A failed insert is reported to DatabaseThrowableHandler and returns 0 instead of a row id,
     * so callers cannot tell a failure from a real id of 0.
     */
    override fun insertFeedBack(entity: NegativeFeedBackEntity): Long {
        // The database is read into a local first so the failure handler gets the same instance
        // the call used.
        val database = this.database
        return runCatching {
            dao.insertFeedBack(entity)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0L
    }

    /**
     * A failed query is reported and returns an empty list, so callers cannot tell a failure from
     * no rows.
     */
    override fun getAll(): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getAll()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByIds(serviceIds: ArrayList<String>): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByIds(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByIdList(reasons: List<Int>): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByIdList(reasons)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getBySubDomain(serviceId: String): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getBySubDomain(serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun getByTypeAndName(serviceType: Int, serviceId: String): List<NegativeFeedBackEntity> {
        val database = this.database
        return runCatching {
            dao.getByTypeAndName(serviceType, serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    /**
     * A failed delete is reported and returns 0, the same value as when no rows matched.
     */
    override fun deleteByIds(instanceIds: ArrayList<String>): Int {
        val database = this.database
        return runCatching {
            dao.deleteByIds(instanceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0
    }

    /**
     * A failed update is reported and returns 0, the same value as when no rows changed.
     */
    override fun updateFeedBacks(serviceIds: ArrayList<String>): Int {
        val database = this.database
        return runCatching {
            dao.updateFeedBacks(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0
    }
}
