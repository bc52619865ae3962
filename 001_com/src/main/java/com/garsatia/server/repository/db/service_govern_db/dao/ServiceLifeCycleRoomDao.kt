/*
 * Implements the service lifecycle DAO directly on Room's low-level APIs over
 * ServiceGovernDatabase. Each write first asserts that it is not inside a suspending transaction,
 * then runs its statement in its own explicit transaction. The transaction is marked successful
 * only after the statement returns, so a thrown exception leaves endTransaction to roll it back.
 * Shared delete statements are acquired from holder objects, bound by position and released in
 * finally. The read path maps every row of service_lifecycle_table to an entity by column name.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity

/**
 * Keeps one statement helper per write, each built on the same database at construction.
 */
internal class ServiceLifeCycleRoomDao(private val database: ServiceGovernDatabase) : ServiceLifeCycleDao {
    private val insertionAdapter: ServiceLifecycleInserter = ServiceLifecycleInserter(database)
    private val updateStatement: ServiceLifecycleUpdater = ServiceLifecycleUpdater(database)
    private val deleteAllStatement: ServiceLifecycleDeleter = ServiceLifecycleDeleter(database)
    private val deleteByServiceIdStatement: LifecycleDeleteByServiceIdStatement =
        LifecycleDeleteByServiceIdStatement(database)
    private val deleteByServiceStatement: LifecycleDeleteByServiceAndInstanceStatement =
        LifecycleDeleteByServiceAndInstanceStatement(database)
    private val deleteByActionAndInstanceStatement: LifecycleDeleteByActionAndInstanceStatement =
        LifecycleDeleteByActionAndInstanceStatement(database)
    private val deleteBySceneAndInstanceStatement: LifecycleDeleteBySceneAndInstanceStatement =
        LifecycleDeleteBySceneAndInstanceStatement(database)
    private val deleteServiceStatement: LifecycleDeleteBySceneAndServiceStatement =
        LifecycleDeleteBySceneAndServiceStatement(database)
    private val deleteBySceneAndActionStatement: LifecycleDeleteByActionAndSceneStatement =
        LifecycleDeleteByActionAndSceneStatement(database)
    private val deleteExpiredStatement: ServiceLifecycleExpiryDeleter =
        ServiceLifecycleExpiryDeleter(database)

    override fun insertServiceLifeCycle(entity: ServiceLifeCycleEntity): Long {
        // This throws if called from within a suspending Room transaction, and it runs before this
        // method opens its own transaction.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = insertionAdapter.insertAndReturnId(entity)
            // This line is reached only when the insert returns. If the insert throws,
            // endTransaction runs without this flag and the insert is rolled back.
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteServiceLifeCycleBySceneAndAction(sceneId: Long, action: String): Int {
        database.assertNotSuspendingTransaction()
        // The statement comes from a shared holder, so the outer finally must release it even when
        // beginTransaction or the update throws.
        val statement = deleteBySceneAndActionStatement.acquire()
        // Positions must follow the placeholder order of that statement's SQL: action at 1,
        // sceneId at 2.
        var argIndex = 1
        if (action == null) {
            statement.bindNull(argIndex)
        } else {
            statement.bindString(argIndex, action)
        }
        argIndex++
        statement.bindLong(argIndex, sceneId)
        try {
            // The inner finally ends the transaction before the outer finally releases the
            // statement.
            database.beginTransaction()
            try {
                // Returns the number of deleted rows, for example 3 when three rows match, or 0
                // when none do.
                val updatedRows = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
                return updatedRows
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteBySceneAndActionStatement.release(statement)
        }
    }

    override fun deleteServiceLifeCycleById(sceneId: Long): Int {
        database.assertNotSuspendingTransaction()
        // This statement is compiled fresh on each call rather than taken from a pool, so it is
        // closed instead of released. Only scene_id is matched, so every row of that scene is
        // deleted.
        val statement = database.compileStatement("delete from service_lifecycle_table where scene_id = ?")
        statement.bindLong(1, sceneId)
        try {
            database.beginTransaction()
            try {
                val deletedRows = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
                return deletedRows
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.close()
        }
    }

    override fun deleteServiceLifeCycleByKeys(serviceId: String, instanceId: String): Int {
        database.assertNotSuspendingTransaction()
        // Binds serviceId to placeholder 1 and instanceId to 2. For ("svcA", "inst1") the result
        // is the number of rows the shared statement removed.
        val statement = deleteByServiceStatement.acquire()
        var argIndex = 1
        if (serviceId == null) {
            statement.bindNull(argIndex)
        } else {
            statement.bindString(argIndex, serviceId)
        }
        argIndex++
        statement.bindString(argIndex, instanceId)
        try {
            database.beginTransaction()
            try {
                val deletedRows = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
                return deletedRows
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteByServiceStatement.release(statement)
        }
    }

    override fun deleteServiceLifeCycleByActionAndInstance(
        action: String,
        instanceId: String,
    ): Int {
        database.assertNotSuspendingTransaction()
        // Binds action to placeholder 1 and instanceId to 2, then releases the statement in the
        // outer finally, as the other shared deletes do.
        val statement = deleteByActionAndInstanceStatement.acquire()
        var argIndex = 1
        if (action == null) {
            statement.bindNull(argIndex)
        } else {
            statement.bindString(argIndex, action)
        }
        argIndex++
        statement.bindString(argIndex, instanceId)
        try {
            database.beginTransaction()
            try {
                val updatedRows = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
                return updatedRows
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteByActionAndInstanceStatement.release(statement)
        }
    }

    override fun getAllServiceLifeCycles(): List<ServiceLifeCycleEntity> {
        val sql = "SELECT * FROM service_lifecycle_table"
        // Acquires a pooled query object with zero bind arguments. The finally below returns it to
        // the pool.
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false)
        try {
            // Indexes are resolved once by name, before the loop. A missing column throws here
            // instead of reading the wrong data.
            val sceneIdIndex = getColumnIndexOrThrow(cursor, "scene_id")
            val serviceIdIndex = getColumnIndexOrThrow(cursor, "service_id")
            val serviceInstanceIdIndex = getColumnIndexOrThrow(cursor, "service_instance_id")
            val updateTimeIndex = getColumnIndexOrThrow(cursor, "update_time")
            val clickCountIndex = getColumnIndexOrThrow(cursor, "click_count")
            val showCountIndex = getColumnIndexOrThrow(cursor, "show_count")
            val actionIndex = getColumnIndexOrThrow(cursor, "action")
            val policyNameIndex = getColumnIndexOrThrow(cursor, "policy_name")
            val expireTimeIndex = getColumnIndexOrThrow(cursor, "expire_time")
            // The list is presized to the row count. A table with 4 rows yields a 4-element list
            // in cursor order, and an empty table yields an empty list.
            val result = ArrayList<ServiceLifeCycleEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val sceneId = cursor.getLong(sceneIdIndex)
                // NULL text columns are read as null. The constructor call below asserts non-null
                // on service_id, service_instance_id, action and policy_name, so a NULL in any of
                // them throws NullPointerException and aborts the whole read.
                val serviceId = if (cursor.isNull(serviceIdIndex)) null else cursor.getString(serviceIdIndex)
                val serviceInstanceId = if (cursor.isNull(serviceInstanceIdIndex)) null else cursor.getString(serviceInstanceIdIndex)
                val updateTime = cursor.getLong(updateTimeIndex)
                val clickCount = cursor.getInt(clickCountIndex)
                val showCount = cursor.getInt(showCountIndex)
                val action = if (cursor.isNull(actionIndex)) null else cursor.getString(actionIndex)
                val policyName = if (cursor.isNull(policyNameIndex)) null else cursor.getString(policyNameIndex)
                val expireTime = cursor.getLong(expireTimeIndex)
                result.add(
                    ServiceLifeCycleEntity(
                        sceneId,
                        serviceId!!,
                        serviceInstanceId!!,
                        updateTime,
                        clickCount,
                        showCount,
                        action!!,
                        policyName!!,
                        expireTime
                    )
                )
            }
            return result
        } finally {
            // The cursor is closed before the query object goes back to its pool, whether mapping
            // finished or threw.
            cursor.close()
            statement.release()
        }
    }
}
