/*
 * Runs every decision_result query and write through a Room database, blocking the caller's
 * thread. Most reads follow one path: bound builds a pooled query with its arguments, queryList
 * runs it, and readList turns each row into a ResultEntity through toResultEntity. The cursor is
 * closed and the query released even when reading throws. Writes run either a shared prepared
 * statement through execute or a statement compiled for that call, and each write gets its own
 * transaction. observeAll alone returns a flow, which reruns its select whenever Room reports a
 * change to decision_result.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Room-style DAO over decision_result; every method runs blocking on the caller's thread, only
 * [observeAll] emits through a flow.
 */
class DecisionResultDaoImpl(database: ServiceGovernDatabase) : DecisionResultDao {
    @JvmField
    val __db: RoomDatabase = database

    /**
     * Inserts are done by this adapter, so insertAll only wraps it in a transaction.
     */
    private val __insertionAdapterOfResultEntity = ResultEntityInsertAdapter(database)

    /**
     * These shared statements are acquired and released inside execute for each call, so one
     * compiled statement is reused across calls.
     */
    private val __preparedStmtOfClear = DecisionResultDeleteAllStatement(database)

    private val __preparedStmtOfDeleteByServiceId = DecisionResultDeleteByServiceIdStatement(database)

    private val __preparedStmtOfDeleteByServiceInstanceId =
        DecisionResultDeleteByServiceInstanceStatement(database)

    override fun getAll(): List<ResultEntity> =
        queryList(RoomSQLiteQuery.acquire("select * from decision_result", 0))

    /**
     * The whole list is inserted in one transaction. If any row throws, endTransaction runs
     * without setTransactionSuccessful, so every row from this call is rolled back.
     */
    override fun insertAll(entities: List<ResultEntity>): LongArray {
        // Room rejects this blocking call while a suspending transaction is open, so it must not
        // be nested inside one.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: LongArray = __insertionAdapterOfResultEntity.insertAndReturnIdsArray(entities)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    override fun clear(): Int = execute(__preparedStmtOfClear)

    override fun deleteByServiceId(serviceId: String): Int =
        execute(__preparedStmtOfDeleteByServiceId, serviceId)

    /**
     * Reads every row matching the serviceId and keeps the first. Returns null when no row
     * matches.
     */
    override fun getByServiceId(serviceId: String): ResultEntity? =
        queryList(bound("select * from decision_result where serviceId = ?", serviceId)).firstOrNull()

    override fun findAllByPackageName(packageName: String): List<ResultEntity> =
        queryList(bound("select * from decision_result where hostPackage = ?", packageName))

    /** The returned cursor is owned by the caller, who must close it. */
    override fun rawQueryCursor(query: SupportSQLiteQuery): Cursor {
        __db.assertNotSuspendingTransaction()
        // The cursor is handed back open; nothing here closes it.
        return query(__db, query, false, null)
    }

    /** Deletes each entity by its key (serviceId, serviceInstanceId), all in one transaction. */
    override fun deleteEntities(entities: List<ResultEntity>): Int {
        __db.assertNotSuspendingTransaction()
        // A new statement is compiled on each call and rebound for each entity, so one compile
        // serves the whole list.
        val _stmt = __db.compileStatement(
            "delete from decision_result where serviceId = ? and serviceInstanceId = ?"
        )
        __db.beginTransaction()
        try {
            var _total = 0
            for (_entity in entities) {
                // A null key binds SQL NULL, and "= NULL" never matches. Such an entity therefore
                // adds 0 to the total.
                _stmt.bindStringOrNull(1, _entity.serviceId)
                _stmt.bindStringOrNull(2, _entity.serviceInstanceId)
                // Sums the affected rows. For example, three entities where one has no stored row
                // return 2.
                _total += _stmt.executeUpdateDelete()
            }
            __db.setTransactionSuccessful()
            return _total
        } finally {
            __db.endTransaction()
        }
    }

    /** Emits the whole table again each time decision_result changes. */
    override fun observeAll(): Flow<List<ResultEntity>> {
        // The same statement runs on every re-emission, so it is released only in finalize, not
        // after the first call.
        val _statement = RoomSQLiteQuery.acquire("select * from decision_result", 0)
        return CoroutinesRoom.createFlow(__db, false, arrayOf("decision_result"), object : Callable<List<ResultEntity>> {
            override fun call(): List<ResultEntity> = readList(query(__db, _statement, false, null))

            protected fun finalize() {
                _statement.release()
            }
        })
    }

    override fun findByServiceId(serviceId: String): List<ResultEntity> =
        queryList(bound("select * from decision_result where serviceId = ?", serviceId))

    /**
     * Unlike queryList, this does not release the query, because the caller supplied it and still
     * owns it.
     */
    override fun rawQueryList(query: SupportSQLiteQuery): List<ResultEntity> {
        __db.assertNotSuspendingTransaction()
        return readList(query(__db, query, false, null))
    }

    override fun deleteBySubdomains(subdomains: ArrayList<String>): Int {
        __db.assertNotSuspendingTransaction()
        val _stringBuilder = StringBuilder("delete from decision_result where subDomain in (")
        // Adds one placeholder per subdomain. For example, two subdomains give "subDomain in
        // (?,?)", bound at indexes 1 and 2.
        appendPlaceholders(_stringBuilder, subdomains.size)
        _stringBuilder.append(")")
        val _stmt = __db.compileStatement(_stringBuilder.toString())
        subdomains.forEachIndexed { index, subdomain -> _stmt.bindStringOrNull(index + 1, subdomain) }
        __db.beginTransaction()
        try {
            val _result: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Builds the IN list the same way as deleteBySubdomains, then spreads the ids as the arguments
     * to bound.
     */
    override fun findByServiceIds(serviceIds: List<String>): List<ResultEntity> {
        val _stringBuilder = StringBuilder("select * from decision_result where serviceId in (")
        appendPlaceholders(_stringBuilder, serviceIds.size)
        _stringBuilder.append(")")
        return queryList(bound(_stringBuilder.toString(), *serviceIds.toTypedArray()))
    }

    override fun findFirstName(action: String): String? {
        val _statement = bound("select name from decision_result where action = ? limit 1", action)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            // Returns null both when no row matches and when the first row's name is NULL.
            return if (_cursor.moveToFirst() && !_cursor.isNull(0)) _cursor.getString(0) else null
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun findByAction(action: String): List<ResultEntity> =
        queryList(bound("select * from decision_result where action = ?", action))

    override fun deleteByServiceInstanceId(serviceInstanceId: String): Int =
        execute(__preparedStmtOfDeleteByServiceInstanceId, serviceInstanceId)

    override fun listByPackage(pkg: String): List<String> {
        val _statement = bound("select serviceId from decision_result where hostPackage = ?", pkg)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            val _result = ArrayList<String>(_cursor.count)
            while (_cursor.moveToNext()) {
                // Rows with a NULL serviceId are skipped, so the list can be shorter than the row
                // count.
                if (!_cursor.isNull(0)) {
                    _result.add(_cursor.getString(0))
                }
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun countByAction(action: String): Int {
        val _statement = bound("select count(*) from decision_result where action = ?", action)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            // count(*) always yields one row; the 0 is only a fallback when the cursor is empty.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Takes a query from Room's pool, sized to the argument count, and binds each argument at its
     * 1-based index. The caller must release it.
     */
    private fun bound(sql: String, vararg args: String?): RoomSQLiteQuery {
        val _statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { index, arg ->
            if (arg == null) _statement.bindNull(index + 1) else _statement.bindString(index + 1, arg)
        }
        return _statement
    }

    private fun queryList(statement: RoomSQLiteQuery): List<ResultEntity> {
        __db.assertNotSuspendingTransaction()
        // The statement is released in finally, even if the query or the row reading throws.
        try {
            return readList(query(__db, statement, false, null))
        } finally {
            statement.release()
        }
    }

    /**
     * Closes the cursor it is given, so callers must not use that cursor afterwards.
     */
    private fun readList(cursor: Cursor): List<ResultEntity> {
        try {
            val _result = ArrayList<ResultEntity>(cursor.count)
            while (cursor.moveToNext()) {
                _result.add(cursor.toResultEntity())
            }
            return _result
        } finally {
            cursor.close()
        }
    }

    /**
     * Binds the arguments, then runs the statement in its own transaction and returns the number
     * of affected rows.
     */
    private fun execute(statement: SharedSQLiteStatement, vararg args: String): Int {
        __db.assertNotSuspendingTransaction()
        val _stmt = statement.acquire()
        args.forEachIndexed { index, arg -> _stmt.bindString(index + 1, arg) }
        try {
            __db.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            // The outer finally returns the shared statement to its pool even if beginTransaction
            // itself throws.
            statement.release(_stmt)
        }
    }
}

/**
 * Lets nullable entity fields be bound without a null check at each call.
 */
internal fun androidx.sqlite.db.SupportSQLiteStatement.bindStringOrNull(index: Int, value: String?) {
    if (value == null) bindNull(index) else bindString(index, value)
}
