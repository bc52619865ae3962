/*
 * Stores, expires and looks up rows of the apk_service_cache table as ApkServiceCacheEntity.
 * Inserts go through a compiled INSERT OR REPLACE adapter. Expiry goes through one shared DELETE
 * statement that is reused between calls. Both run in a transaction that commits only when the
 * statement finishes. The lookup by key_name maps at most one row into an entity and releases the
 * cursor and pooled query in finally. Expiry compares against the time column, so whoever writes
 * it and whoever passes the expiry time must use the same unit.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.service.entity.ApkServiceCacheEntity
import com.garsatia.server.repository.db.LocalRepositoryDatabase

/**
 * Implements ApkServiceCacheDao over the given database. Every method calls
 * assertNotSuspendingTransaction, so none of them may be called from inside a suspending Room
 * transaction.
 */
@Suppress("unchecked_cast")
public class ApkServiceCacheDaoImpl(
  __db: LocalRepositoryDatabase,
) : ApkServiceCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfApkServiceCacheEntity: EntityInsertionAdapter<ApkServiceCacheEntity>

  /**
   * One compiled DELETE statement reused across calls. acquire hands out the cached statement when
   * it is free and release returns it, so every acquire needs a matching release.
   */
  private val __preparedStmtOfDeleteExpiredApkServiceCache: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertAdapterOfApkServiceCacheEntity = object : EntityInsertionAdapter<ApkServiceCacheEntity>(__db) {
      // Twelve columns and twelve placeholders; bind() below must write indexes 1 to 12 in this
      // same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `apk_service_cache` (`id`,`key_name`,`name`,`version`,`versionCode`,`tags`,`description`,`invoke`,`time`,`capabilityId`,`capabilityVersion`,`capabilityKey`) VALUES (?,?,?,?, ?,?,?,?,?, ?,?,?)"

      // String fields bind SQL NULL when null. time and capabilityVersion are primitives, so they
      // always bind a number.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ApkServiceCacheEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.id)
        }
        if (entity.key == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.key)
        }
        if (entity.name == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.name)
        }
        if (entity.version == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.version)
        }
        if (entity.versionCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.versionCode)
        }
        if (entity.tags == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.tags)
        }
        if (entity.description == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, entity.description)
        }
        if (entity.invoke == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, entity.invoke)
        }
        statement.bindLong(9, entity.time)
        if (entity.capabilityId == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, entity.capabilityId)
        }
        // capabilityVersion is an Int widened to Long for bindLong; for example, 3 is stored as 3.
        statement.bindLong(11, entity.capabilityVersion.toLong())
        if (entity.capabilityKey == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, entity.capabilityKey)
        }
      }
    }
    this.__preparedStmtOfDeleteExpiredApkServiceCache = object : SharedSQLiteStatement(__db) {
      protected override fun createQuery(): String = "DELETE FROM apk_service_cache WHERE time < ?"
    }
  }

  /**
   * Inserts or replaces one row in its own transaction and returns the row id the insert reports.
   */
  public override fun insert(serviceInfo: ApkServiceCacheEntity): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Long = __insertAdapterOfApkServiceCacheEntity.insertAndReturnId(serviceInfo)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Removes every cache row whose time is strictly below the given time and returns how many rows
   * went. With time 1000, a row at 999 is deleted and a row at 1000 is kept.
   */
  public override fun deleteExpiredApkServiceCache(time: Long): Int {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteExpiredApkServiceCache.acquire()
    var _argIndex: Int = 1
    // The only argument, bound at index 1 each time the shared statement is acquired.
    _stmt.bindLong(_argIndex, time)
    // Nested try blocks: the inner finally ends the transaction first, then the outer finally
    // releases the shared statement, even when execution throws.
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
      __preparedStmtOfDeleteExpiredApkServiceCache.release(_stmt)
    }
  }

  /**
   * Returns the row whose key_name equals key, or null when none matches. Only the first result
   * row is read, so with several matches, and no ORDER BY, any one of them may be returned.
   */
  public override fun getByKeyName(key: String): ApkServiceCacheEntity? {
    val _sql: String = "select * from apk_service_cache where key_name =?"
    // Pooled query for one argument; it is released in finally together with the cursor.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (key == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, key)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfKeyName: Int = getColumnIndexOrThrow(_cursor, "key_name")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_cursor, "tags")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfInvoke: Int = getColumnIndexOrThrow(_cursor, "invoke")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_cursor, "time")
      val _columnIndexOfCapabilityId: Int = getColumnIndexOrThrow(_cursor, "capabilityId")
      val _columnIndexOfCapabilityVersion: Int = getColumnIndexOrThrow(_cursor, "capabilityVersion")
      val _columnIndexOfCapabilityKey: Int = getColumnIndexOrThrow(_cursor, "capabilityKey")
      val _result: ApkServiceCacheEntity?
      if (_cursor.moveToFirst()) {
        val _tmpId: String?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_columnIndexOfId)
        }
        val _tmpKeyName: String?
        if (_cursor.isNull(_columnIndexOfKeyName)) {
          _tmpKeyName = null
        } else {
          _tmpKeyName = _cursor.getString(_columnIndexOfKeyName)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_columnIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_columnIndexOfVersion)
        }
        val _tmpVersionCode: String?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getString(_columnIndexOfVersionCode)
        }
        val _tmpTags: String?
        if (_cursor.isNull(_columnIndexOfTags)) {
          _tmpTags = null
        } else {
          _tmpTags = _cursor.getString(_columnIndexOfTags)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpInvoke: String?
        if (_cursor.isNull(_columnIndexOfInvoke)) {
          _tmpInvoke = null
        } else {
          _tmpInvoke = _cursor.getString(_columnIndexOfInvoke)
        }
        // time and capabilityVersion are read with getLong and getInt without a NULL check,
        // matching their primitive fields.
        val _tmpTime: Long
        _tmpTime = _cursor.getLong(_columnIndexOfTime)
        val _tmpCapabilityId: String?
        if (_cursor.isNull(_columnIndexOfCapabilityId)) {
          _tmpCapabilityId = null
        } else {
          _tmpCapabilityId = _cursor.getString(_columnIndexOfCapabilityId)
        }
        val _tmpCapabilityVersion: Int
        _tmpCapabilityVersion = _cursor.getInt(_columnIndexOfCapabilityVersion)
        val _tmpCapabilityKey: String?
        if (_cursor.isNull(_columnIndexOfCapabilityKey)) {
          _tmpCapabilityKey = null
        } else {
          _tmpCapabilityKey = _cursor.getString(_columnIndexOfCapabilityKey)
        }
        // Each !! throws NullPointerException on a NULL string column, so a stored row with any
        // null string field makes this lookup throw instead of returning null.
        _result = ApkServiceCacheEntity(_tmpId!!,_tmpKeyName!!,_tmpName!!,_tmpVersion!!,_tmpVersionCode!!,_tmpTags!!,_tmpDescription!!,_tmpInvoke!!,_tmpTime,_tmpCapabilityId!!,_tmpCapabilityVersion,_tmpCapabilityKey!!)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
