/*
 * Stores and reads rows of the apk_service table as ApkServiceEntity over a
 * LocalRepositoryDatabase, which is held as a plain RoomDatabase. Each write (insertAll,
 * updateAll, deleteAll) runs in its own transaction. That transaction commits only when the
 * statement finishes without throwing, and a finally block always ends it, so a throw rolls it
 * back. The list readers build an IN clause with one placeholder per key, bind the keys in list
 * order from index 1, map every column into a new entity, and close the cursor and pooled query in
 * finally. The three cursor methods hand an open Cursor to the caller instead of mapping it.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.service.entity.ApkServiceEntity
import com.garsatia.server.repository.db.LocalRepositoryDatabase

/**
 * Implements ApkServiceDao with blocking calls. The mapping and write methods call
 * assertNotSuspendingTransaction first; queryAllRows, queryByKeys and queryAllCursor do not.
 */
@Suppress("unchecked_cast")
public class ApkServiceDaoImpl(
  __db: LocalRepositoryDatabase,
) : ApkServiceDao {
  /**
   * The database that every statement here runs against; the constructor's LocalRepositoryDatabase
   * is stored under its RoomDatabase type.
   */
  private val __db: RoomDatabase

  /**
   * Compiled INSERT OR REPLACE writer for apk_service, so an entity that conflicts on a unique or
   * primary key replaces the stored row instead of aborting the insert.
   */
  private val __insertAdapterOfApkServiceEntity: EntityInsertionAdapter<ApkServiceEntity>

  /**
   * Update adapter built on the same database; the only thing used here is its handleMultiple, and
   * only updateAll calls it.
   */
  private val __updateAdapterOfApkServiceEntity: ApkServiceUpdateAdapter
  init {
    this.__db = __db
    this.__insertAdapterOfApkServiceEntity = object : EntityInsertionAdapter<ApkServiceEntity>(__db) {
      // The column list and placeholders follow the bind indexes below, from ServiceId at 1 to
      // packageName at 11. Adding a column means changing this list, the placeholder count and
      // bind() together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `apk_service` (`ServiceId`,`id`,`key_name`,`name`,`version`,`versionCode`,`tags`,`description`,`invoke`,`caller`,`packageName`) VALUES (?,?,?,?,?,?, ?,?,?,?,?)"

      // Binds each of the eleven string fields to its 1-based index and writes SQL NULL for a null
      // field. getByIds and getAllApkServices later apply !! to every column, so a row written
      // with a null field makes those reads throw.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ApkServiceEntity) {
        if (entity.serviceId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.serviceId)
        }
        if (entity.id == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.id)
        }
        if (entity.key == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.key)
        }
        if (entity.name == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.name)
        }
        if (entity.version == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.version)
        }
        if (entity.versionCode == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.versionCode)
        }
        if (entity.tags == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, entity.tags)
        }
        if (entity.description == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, entity.description)
        }
        if (entity.invoke == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, entity.invoke)
        }
        if (entity.caller == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, entity.caller)
        }
        if (entity.packageName == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, entity.packageName)
        }
      }
    }
    this.__updateAdapterOfApkServiceEntity = ApkServiceUpdateAdapter(__db)
  }

  /**
   * Inserts every entity in one transaction and returns their row ids in list order. If any insert
   * throws, endTransaction runs without setTransactionSuccessful, so nothing from the list is
   * kept. An empty list gives an empty array.
   */
  public override fun insertAll(list: List<ApkServiceEntity>): LongArray {
    // Room's guard that rejects this blocking call while a suspending Room transaction is active.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: LongArray = __insertAdapterOfApkServiceEntity.insertAndReturnIdsArray(list)
      // Marks the transaction to commit; without this call endTransaction rolls back every insert
      // in the batch.
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Hands the whole list to the adapter's handleMultiple inside one transaction and returns the
   * count it reports. If it throws, no count is returned and the batch is rolled back.
   */
  public override fun updateAll(list: List<ApkServiceEntity>): Int {
    __db.assertNotSuspendingTransaction()
    var _result: Int = 0
    __db.beginTransaction()
    try {
      _result += __updateAdapterOfApkServiceEntity.handleMultiple(list)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Deletes every row whose key_name equals one of the strings in list, in one transaction, and
   * returns the number of rows removed. For ["a","b"] the SQL becomes delete from apk_service
   * where key_name in (?,?), with "a" bound at 1 and "b" at 2. Keys with no row are ignored.
   */
  public override fun deleteAll(list: ArrayList<String>): Int {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("delete from apk_service where key_name in (")
    val _inputSize: Int = list.size
    // Writes _inputSize comma-separated placeholders, so the placeholder count always equals the
    // number of bindings made in the loop below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The statement is compiled here, outside the transaction; only its execution happens inside
    // it.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    // Bind indexes start at 1 and follow list order. A null element binds SQL NULL, which an IN
    // comparison never matches.
    for (_item: String? in list) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    __db.beginTransaction()
    try {
      // Returns the number of rows the DELETE removed.
      val _result: Int = _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Maps the rows whose key_name is in ids into entities. There is no ORDER BY, so the result
   * follows the query's order rather than the order of ids, and keys with no row are simply
   * absent.
   */
  public override fun getByIds(ids: ArrayList<String>): List<ApkServiceEntity> {
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT * FROM apk_service WHERE key_name in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Takes a query object from Room's shared pool, sized for _inputSize arguments; the release in
    // finally returns it to the pool.
    val _statement: RoomSQLiteQuery = acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    for (_item: String? in ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    // Runs the query with maySort false and no cancellation signal. The cursor is closed in
    // finally even when mapping throws.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Each column is looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the column is missing from the result.
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "ServiceId")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfKeyName: Int = getColumnIndexOrThrow(_cursor, "key_name")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_cursor, "tags")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfInvoke: Int = getColumnIndexOrThrow(_cursor, "invoke")
      val _columnIndexOfCaller: Int = getColumnIndexOrThrow(_cursor, "caller")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      // Presized to the cursor's row count so the list does not grow while it is filled.
      val _result: MutableList<ApkServiceEntity> = ArrayList<ApkServiceEntity>(_cursor.count)
      // Each field becomes null when its column is NULL and a string otherwise; the entity is
      // built only after all eleven are read.
      while (_cursor.moveToNext()) {
        val _item_1: ApkServiceEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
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
        val _tmpCaller: String?
        if (_cursor.isNull(_columnIndexOfCaller)) {
          _tmpCaller = null
        } else {
          _tmpCaller = _cursor.getString(_columnIndexOfCaller)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        // Each !! throws NullPointerException on a NULL column, so a single row with any NULL
        // field aborts the whole read and no list is returned.
        _item_1 = ApkServiceEntity(_tmpServiceId!!,_tmpId!!,_tmpKeyName!!,_tmpName!!,_tmpVersion!!,_tmpVersionCode!!,_tmpTags!!,_tmpDescription!!,_tmpInvoke!!,_tmpCaller!!,_tmpPackageName!!)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Uses the same mapping as getByIds, but over every row of apk_service with no bound arguments;
   * an empty table gives an empty list.
   */
  public override fun getAllApkServices(): List<ApkServiceEntity> {
    val _sql: String = "SELECT * FROM apk_service"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "ServiceId")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfKeyName: Int = getColumnIndexOrThrow(_cursor, "key_name")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_cursor, "tags")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfInvoke: Int = getColumnIndexOrThrow(_cursor, "invoke")
      val _columnIndexOfCaller: Int = getColumnIndexOrThrow(_cursor, "caller")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _result: MutableList<ApkServiceEntity> = ArrayList<ApkServiceEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: ApkServiceEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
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
        val _tmpCaller: String?
        if (_cursor.isNull(_columnIndexOfCaller)) {
          _tmpCaller = null
        } else {
          _tmpCaller = _cursor.getString(_columnIndexOfCaller)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        _item = ApkServiceEntity(_tmpServiceId!!,_tmpId!!,_tmpKeyName!!,_tmpName!!,_tmpVersion!!,_tmpVersionCode!!,_tmpTags!!,_tmpDescription!!,_tmpInvoke!!,_tmpCaller!!,_tmpPackageName!!)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns an open cursor with only key_name, version and versionCode for every row. Nothing here
   * closes it, so the caller owns it and must close it.
   */
  public override fun queryAllRows(): Cursor {
    val _sql: String = "SELECT key_name,version,versionCode From apk_service"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    return __db.query(_statement)
  }

  /**
   * Returns an open cursor of the invoke column for the rows whose key_name is in keys, bound the
   * same way as getByIds; the caller must close it. The result carries no key_name, so rows cannot
   * be matched back to their keys.
   */
  public override fun queryByKeys(keys: List<String>): Cursor {
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT invoke FROM apk_service WHERE key_name in (")
    val _inputSize: Int = keys.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // One argument per key and no others, so three keys give a pooled query holding three
    // bindings.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in keys) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    return __db.query(_statement)
  }

  /**
   * Open cursor over every column of every row, left unmapped; the caller must close it.
   */
  public override fun queryAllCursor(): Cursor {
    val _sql: String = "SELECT * FROM apk_service"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    return __db.query(_statement)
  }
}
