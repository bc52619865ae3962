/*
 * Keeps pairs of sub_domain and domain in domain_cloud_entity. It offers reads of the whole table,
 * of one sub_domain and of the row count, plus a bulk insert and a full clear. The queries acquire
 * a pooled RoomSQLiteQuery, read the cursor, and then close the cursor and release the query in
 * finally. The writes run in explicit transactions that commit only when the statement finishes
 * without throwing. All methods are blocking and assert that the caller is not inside a suspending
 * transaction.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

@Suppress("UNCHECKED_CAST")
public class DomainCloudDaoImpl : DomainCloudDao {
    private val __db: RoomDatabase

    private val __insertionAdapterOfDomainCloudEntity: DomainCloudInsertAdapter

    /**
     * Prepared DELETE used by clear. It is acquired before each clear call and handed back after
     * it.
     */
    private val __preparedStmtOfDeleteAll: DomainCloudDeleteAllStatement

    public constructor(database: SettingDatabase) : super() {
        this.__db = database
        this.__insertionAdapterOfDomainCloudEntity = DomainCloudInsertAdapter(database)
        this.__preparedStmtOfDeleteAll = DomainCloudDeleteAllStatement(database)
    }

    /**
     * Maps every row to a DomainCloudEntity. Either column may be NULL, and a NULL becomes a null
     * field.
     */
    public override fun getAll(): List<DomainCloudEntity> {
        val _sql: String = "select * from domain_cloud_entity"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            // The list is presized to the row count, so an empty table yields an empty list with
            // no extra allocation growth.
            val _result: ArrayList<DomainCloudEntity> =
                    ArrayList<DomainCloudEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: DomainCloudEntity
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                _item = DomainCloudEntity(_tmpSubDomain,_tmpDomain)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts the whole list in one transaction. If any single insert throws, nothing is
     * committed. The array returned comes straight from the adapter.
     */
    public override fun insertAll(result: List<DomainCloudEntity>): LongArray {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: LongArray = __insertionAdapterOfDomainCloudEntity.insertAndReturnIdsArray(result)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Returns the first row whose sub_domain equals the argument, or null when no row matches.
     */
    public override fun findBySubDomain(subDomain: String): DomainCloudEntity? {
        val _sql: String = "select * from domain_cloud_entity where sub_domain = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // The parameter is non-null, so it is bound directly as a string with no null branch.
        _statement.bindString(_argIndex, subDomain)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _result: DomainCloudEntity?
            if (_cursor.moveToFirst()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                _result = DomainCloudEntity(_tmpSubDomain,_tmpDomain)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    public override fun clear(): Int {
        __db.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction opens and released in the outer
        // finally. It is therefore returned even if executing the statement or ending the
        // transaction throws.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
        var _result: Int = 0
        try {
            __db.beginTransaction()
            try {
                // executeUpdateDelete yields the number of rows it removed, for example 4 for a
                // table of four rows, and clear returns that count.
                _result = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteAll.release(_stmt)
        }
        return _result
    }

    /**
     * Returns the number of rows in the table. It falls back to 0 if the
     * cursor has no first row.
     */
    public override fun getRowCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM domain_cloud_entity"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            var _result: Int = 0
            if (_cursor.moveToFirst()) {
                // COUNT(*) yields one row with a single column, which is read by position 0.
                _result = _cursor.getInt(0)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
