/*
 * Implements the DAO over the reduce_recommend_service table by calling Room's low-level helpers
 * directly. Each write runs inside an explicit transaction. The transaction is marked successful
 * only after the statement completes, so an exception lets endTransaction roll it back. Each read
 * acquires a pooled RoomSQLiteQuery, binds its arguments, copies the cursor rows into a
 * preallocated list, and then closes the cursor and releases the query in finally. Every method
 * first asserts that it is not inside a suspending transaction, because these calls block the
 * calling thread.
 */
package fenrolia.dao

import androidx.room.RoomDatabase
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.RoomSQLiteQuery

class FenroLiaDaoImpl(
    database: ServiceDecisionDatabase,
) : FenroLiaDao {
    /**
     * Only the generic RoomDatabase API is used through this field: transactions, the assertion
     * and the query helper.
     */
    private val __db: RoomDatabase = database

    private val insertAdapter = FenroLiaInsertAdapter(database)

    // Created with the database but not used by the queries below.
    private val deleteAdapter = FenroLiaDeleteAdapter(database)

    private val updateAdapter = FenroLiaUpdateAdapter(database)

    private val deleteStatement = FenroLiaDeleteStatement(database)

    override fun insertService(service: FenroLiaService): Long {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        return try {
            // Returns the row id that the insert adapter reports for the new row.
            val result = insertAdapter.insertAndReturnId(service)
            __db.setTransactionSuccessful()
            result
        } finally {
            __db.endTransaction()
        }
    }

    override fun deleteByReduceTime(reduceTime: Long): Int {
        __db.assertNotSuspendingTransaction()
        // The statement comes from the shared holder and must go back through release in the outer
        // finally, even if execution throws.
        val stmt = deleteStatement.acquire()
        // Bind indices are 1-based.
        var _argIndex = 1
        stmt.bindLong(_argIndex, reduceTime)
        try {
            __db.beginTransaction()
            try {
                // The number of affected rows is returned unchanged to the caller.
                val _result = stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            deleteStatement.release(stmt)
        }
    }

    override fun queryAll(): List<FenroLiaService> {
        val _sql = "SELECT * FROM reduce_recommend_service"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false)
        try {
            // Column positions are resolved by name once, before the loop, so a missing column
            // throws before any row is read.
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "service_id")
            val _cursorIndexOfReduceTime = getColumnIndexOrThrow(_cursor, "reduce_time")
            // Capacity is preset to the row count so the list never has to grow while filling.
            val _result = ArrayList<FenroLiaService>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpReduceTime: Long
                _tmpReduceTime = _cursor.getLong(_cursorIndexOfReduceTime)
                // A NULL service_id gets past the null check above but fails at !!, so a single
                // such row makes the whole call throw.
                _result += FenroLiaService(_tmpServiceId!!, _tmpReduceTime)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun queryServiceIdsWithin(duration: Long, time: Long): List<String?> {
        // The first placeholder is time and the second is duration, the reverse of the parameter
        // order. For example, with reduce_time 1000 and duration 500, the row is kept for time
        // 1200 (1200 < 1500) but dropped for time 1500 or later.
        val _sql = "SELECT service_id FROM reduce_recommend_service WHERE ? < (reduce_time + ?)"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, time)
        _argIndex = 2
        _statement.bindLong(_argIndex, duration)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false)
        try {
            val _result = ArrayList<String?>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
