/*
 * Reads and writes rows of brand_icon_table, where each row ties a brand_code to a cloud_url and a
 * local_url, through the Room database passed to the constructor. The read methods share one
 * pattern: they acquire a pooled RoomSQLiteQuery, bind any argument, walk the cursor, and then
 * close the cursor and release the query in a finally block. The insert and the bulk delete run
 * inside an explicit transaction that is marked successful only after the statement returns. Every
 * method first asserts that the calling thread is not inside a suspending Room transaction, so all
 * of them are blocking calls that belong off the main thread.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

@Suppress("UNCHECKED_CAST")
public class BrandIconDaoImpl : BrandIconDao {
    /**
     * Database that every query, compiled statement and transaction in this class runs against.
     */
    private val __db: RoomDatabase

    /**
     * Insert helper built once in the constructor from the same database and reused on every
     * insert call.
     */
    private val __insertionAdapterOfBrandIconEntity: BrandIconInsertAdapter

    public constructor(database: SettingDatabase) : super() {
        this.__db = database
        this.__insertionAdapterOfBrandIconEntity = BrandIconInsertAdapter(database)
        // The delete-all statement is built but not kept.
        BrandIconDeleteAllStatement(database)
    }

    /**
     * Returns every row as a BrandIconEntity. There is no ORDER BY, so the order is whatever
     * SQLite yields, and an empty table gives an empty list rather than null.
     */
    public override fun getAll(): List<BrandIconEntity> {
        val _sql: String = "select * from brand_icon_table"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // Room's check throws if this thread holds a suspending transaction, because a blocking
        // read here would run outside that transaction.
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Column positions are resolved by name once, before the loop. getColumnIndexOrThrow
            // fails before any row is read if the table lacks one of these columns.
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfCloudUrl: Int = getColumnIndexOrThrow(_cursor, "cloud_url")
            val _cursorIndexOfLocalUrl: Int = getColumnIndexOrThrow(_cursor, "local_url")
            // The list is presized to the cursor's row count, so it does not grow while rows are
            // added.
            val _result: ArrayList<BrandIconEntity> = ArrayList<BrandIconEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: BrandIconEntity
                // Each column is checked with isNull before it is read, so an SQL NULL becomes a
                // Kotlin null in the entity.
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpCloudUrl: String?
                if (_cursor.isNull(_cursorIndexOfCloudUrl)) {
                    _tmpCloudUrl = null
                } else {
                    _tmpCloudUrl = _cursor.getString(_cursorIndexOfCloudUrl)
                }
                val _tmpLocalUrl: String?
                if (_cursor.isNull(_cursorIndexOfLocalUrl)) {
                    _tmpLocalUrl = null
                } else {
                    _tmpLocalUrl = _cursor.getString(_cursorIndexOfLocalUrl)
                }
                _item = BrandIconEntity(_tmpBrandCode,_tmpCloudUrl,_tmpLocalUrl)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the cloud_url of the first row whose brand_code matches. A missing row and a row
     * whose cloud_url is NULL both return null, so callers cannot tell the two cases apart.
     */
    public override fun findCloudUrl(name: String): String? {
        val _sql: String = "select cloud_url from brand_icon_table where brand_code = (?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        // Room arguments are 1-based, so index 1 fills the single ? in the SQL.
        var _argIndex: Int = 1
        if (name == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, name)
        }
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts one entity in its own transaction. If the adapter throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the insert back before the exception propagates.
     */
    public override fun insert(entity: BrandIconEntity): Long {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: Long = __insertionAdapterOfBrandIconEntity.insertAndReturnId(entity)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Works like findCloudUrl but reads local_url. It returns null in the same two cases: when no
     * row matches and when the column is NULL.
     */
    public override fun findLocalUrl(name: String): String? {
        val _sql: String = "select local_url from brand_icon_table where brand_code = (?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (name == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, name)
        }
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes every row whose brand_code appears in the list. The SQL gets one ? per element, so
     * ["a","b"] produces "in (?,?)", with the two values bound at indices 1 and 2.
     */
    public override fun deleteByBrandCodes(brandCode: List<String>): Unit {
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder(
                "delete from brand_icon_table where brand_code in (")
        appendPlaceholders(_stringBuilder, brandCode.size)
        _stringBuilder.append(")")
        var _argIndex: Int = 1
        val _sql: String = _stringBuilder.toString()
        // The statement is compiled on every call, because its text depends on the size of the
        // list.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        for (_item: String? in brandCode) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Only the execution runs inside the transaction. Binding has already happened, and a
        // failure in executeUpdateDelete rolls the delete back.
        __db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }
}
