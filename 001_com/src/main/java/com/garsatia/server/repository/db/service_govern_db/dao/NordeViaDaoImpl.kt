/*
 * Reads and writes rows of the fluid_cloud table through Room, and maps eleven of its columns into
 * NordeViaEntity objects. Writes take one of three routes: adapters that take whole entities,
 * shared statements that each call acquires and releases, or SQL built per call with one
 * placeholder per list element. Every write first runs Room's suspending-transaction check and
 * then runs inside its own transaction. If anything throws before setTransactionSuccessful,
 * endTransaction rolls the write back. Most reads keep only rows whose deleteLabel is 0, but
 * findByIds, getAllServices and getSwitchByServiceId also return rows with any other deleteLabel.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.entry.NordeViaEntity
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders

/**
 * The cast in findPrivilegedServiceIds turns a list that may hold nulls into a non-null String
 * list without checking; this annotation silences that warning.
 */
@Suppress("UNCHECKED_CAST")
public class NordeViaDaoImpl(
  database: SettingDatabase
) : NordeViaDao {
  /**
   * The one Room database that every statement here compiles against and every transaction runs
   * on. The constructor also hands the same object to each adapter and statement.
   */
  public val database: RoomDatabase

  /**
   * Used only by insertAll, which wraps the adapter's work in a transaction.
   */
  public val insertAdapter: NordeViaInsertAdapter

  /**
   * Holds a NordeViaInsertOrIgnoreAdapter and is used only by upsertAll. That class, not this
   * field's name, decides how upsertAll treats rows that conflict with existing ones.
   */
  public val replaceAdapter: NordeViaInsertOrIgnoreAdapter

  /**
   * Used only by updateEntity, which returns this adapter's count of changed rows.
   */
  public val updateAdapter: NordeViaUpdateAdapter

  /**
   * updateStatement holds the switch-and-close-entry statement and is used by updateSwitch, which
   * binds three arguments in the order closeEntry, serviceSwitch, serviceId.
   */
  public val updateStatement: NordeViaSwitchAndCloseEntryUpdate

  /**
   * deleteLabelStatement holds the delete-label statement and deleteStatement the delete
   * statement. Each method below picks its statement by the field, so swapping the two changes
   * which SQL runs.
   */
  public val deleteLabelStatement: NordeViaDeleteLabelStatement

  public val deleteStatement: NordeViaDeleteStatement

  /**
   * Builds each adapter and shared statement once, from the same database, so that later calls
   * only acquire and release them and never create them.
   */
  init {
    this.database = database
    this.insertAdapter = NordeViaInsertAdapter(database)
    this.replaceAdapter = NordeViaInsertOrIgnoreAdapter(database)
    this.updateAdapter = NordeViaUpdateAdapter(database)
    this.updateStatement = NordeViaSwitchAndCloseEntryUpdate(database)
    // These two statements are created but never kept.
    NordeViaCloseEntryUpdate(database)
    NordeViaSwitchUpdate(database)
    this.deleteLabelStatement = NordeViaDeleteLabelStatement(database)
    this.deleteStatement = NordeViaDeleteStatement(database)
  }

  /**
   * Inserts the whole list as one unit: the adapter's result array is returned only after
   * setTransactionSuccessful. If the adapter throws, endTransaction runs without that mark, so no
   * row of the list is kept.
   */
  public override fun insertAll(nordeViaEntity: MutableList<NordeViaEntity>): LongArray {
    // Room's check that throws when this blocking call is made from inside a suspending
    // (coroutine) transaction. Each method here runs it before any database work.
    this.database.assertNotSuspendingTransaction()
    database.beginTransaction()
    try {
      val _result: LongArray = insertAdapter.insertAndReturnIdsArray(nordeViaEntity)
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Same transaction pattern as insertAll, but through replaceAdapter. The returned array is
   * whatever that adapter reports for the list.
   */
  public override fun upsertAll(nordeViaEntity: MutableList<NordeViaEntity>): LongArray {
    this.database.assertNotSuspendingTransaction()
    database.beginTransaction()
    try {
      val _result: LongArray = replaceAdapter.insertAndReturnIdsArray(nordeViaEntity)
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Returns the adapter's count of rows changed for this one entity. A result of 0 means the
   * adapter changed no row.
   */
  public override fun updateEntity(nordeViaEntity: NordeViaEntity): Int {
    this.database.assertNotSuspendingTransaction()
    database.beginTransaction()
    try {
      val _total: Int = updateAdapter.handle(nordeViaEntity)
      database.setTransactionSuccessful()
      return _total
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Binds all three values before the transaction opens, then runs the shared statement and
   * returns how many rows it changed.
   */
  public override fun updateSwitch(
    closeEntry: Int,
    serviceSwitch: Int,
    serviceId: String?,
  ): Int {
    this.database.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = updateStatement.acquire()
    _stmt.bindLong(1, closeEntry.toLong())
    _stmt.bindLong(2, serviceSwitch.toLong())
    // A null serviceId is bound as SQL NULL, and in SQL an equality test against NULL is never true, so
    // a null serviceId would match no row if it is used in an equality test.
    if (serviceId == null) {
      _stmt.bindNull(3)
    } else {
      _stmt.bindString(3, serviceId)
    }
    // This outer finally returns the statement to updateStatement even if execution or the
    // transaction throws. Without it, later calls to acquire would not get the statement back.
    try {
      database.beginTransaction()
      try {
        val _result: Int = _stmt.executeUpdateDelete()
        database.setTransactionSuccessful()
        return _result
      } finally {
        database.endTransaction()
      }
    } finally {
      updateStatement.release(_stmt)
    }
  }

  /**
   * Sets serviceType for every row whose serviceId is in the list and returns the number of rows
   * changed. For example, serviceType 2 with ids ["a","b","c"] builds "... WHERE serviceId in
   * (?,?,?)" and binds 1=2, 2="a", 3="b", 4="c".
   */
  public override fun updateServiceTypeByIds(serviceType: Int, serviceIds: ArrayList<String>): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("UPDATE fluid_cloud SET serviceType = ? WHERE serviceId in (")
    val _inputSize: Int = serviceIds.size
    // Writes one "?" per element, separated by commas. An empty list gives "in ()", which SQLite
    // accepts and which matches no row, so the result is 0.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled on every call, because the SQL text changes with the size of the list.
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, serviceType.toLong())
    _argIndex = 2
    // Ids start at index 2 because index 1 already holds serviceType. A null element is bound as
    // NULL and never equals any serviceId in the IN test.
    for (_item: String? in serviceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Sets closeEntry and serviceSwitch for the listed ids and returns the count of changed rows.
   * The two values take indices 1 and 2, so ids bind from 3: with ids ["a","b"], index 3="a" and
   * index 4="b".
   */
  public override fun updateStatusForIds(
    closeEntry: Int,
    serviceSwitch: Int,
    ids: ArrayList<String>,
  ): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("UPDATE fluid_cloud SET closeEntry = ?,serviceSwitch = ? WHERE serviceId in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The serviceType != 1 test leaves type-1 rows unchanged. It also skips rows whose serviceType
    // is NULL, since NULL != 1 is not true in SQL. switchOnByIds has no such test and changes
    // type-1 rows too.
    _stringBuilder.append(") and serviceType != 1")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, closeEntry.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, serviceSwitch.toLong())
    _argIndex = 3
    for (_item: String? in ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Only reads: it returns the serviceSwitch of the first row for serviceId,
   * or 0 when no row matches, so a missing row and a stored 0 look the same to the caller.
   */
  public override fun getSwitchByServiceId(serviceId: String?): Int {
    val _sql: String =
        "select serviceSwitch from fluid_cloud where serviceId = (?)"
    // Takes a pooled query sized for one argument. The finally block releases it back to the pool
    // once the cursor is closed.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      val _result: Int
      // Reads only the first row. If several rows share this serviceId, which one comes first
      // depends on SQLite's row order. Rows are read whatever their deleteLabel.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        _result = 0
      }
      return _result
    } finally {
      // The cursor is closed before the query is released, so the pooled query is only reused once
      // nothing reads from it.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Sets serviceSwitch to 1 and closeEntry to 0 for the listed ids. Both values are literals in the SQL, so ids bind from index 1.
   */
  public override fun switchOnByIds(ids: ArrayList<String>): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("UPDATE fluid_cloud SET serviceSwitch = 1,closeEntry = 0 WHERE serviceId in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: String? in ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Physically removes every row whose serviceId is listed, whatever its deleteLabel, and returns
   * how many were removed. An empty list removes nothing.
   */
  public override fun deleteByServiceIds(serviceIds: MutableList<String>): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("DELETE FROM fluid_cloud WHERE  serviceId in (")
    val _inputSize: Int = serviceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: String? in serviceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Sets isThirdType to the literal 1 bound at index 1, with ids from index 2. The readers below
   * turn any nonzero isThirdType into true, so these rows come back with isThirdType set.
   */
  public override fun markThirdTypeByIds(serviceIds: ArrayList<String>): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("UPDATE fluid_cloud SET isThirdType = ? WHERE serviceId in (")
    val _inputSize: Int = serviceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    // Index 1 is isThirdType. For ids ["x"], index 2 holds "x".
    _stmt.bindLong(_argIndex, 1)
    _argIndex = 2
    for (_item: String? in serviceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Deletes the rows for serviceId through the statement held in deleteStatement, and returns
   * the number of rows removed.
   */
  public override fun deleteByServiceId(serviceId: String?): Int {
    this.database.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = deleteStatement.acquire()
    var _argIndex: Int = 1
    if (serviceId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, serviceId)
    }
    // The outer finally hands the statement back to deleteStatement even when the delete throws.
    try {
      database.beginTransaction()
      try {
        val _result: Int = _stmt.executeUpdateDelete()
        database.setTransactionSuccessful()
        return _result
      } finally {
        database.endTransaction()
      }
    } finally {
      deleteStatement.release(_stmt)
    }
  }

  /**
   * Binds deleteLabel = 0 at index 1, with ids from 2, and returns the count of changed rows. Once
   * cleared, these rows pass the deleteLabel = 0 filter in findByServiceId, findByServiceIds,
   * getAllEntities and findPrivilegedServiceIds again.
   */
  public override fun unmarkDeletedByIds(ids: ArrayList<String>): Int {
    database.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder("UPDATE fluid_cloud SET deleteLabel = ? WHERE serviceId in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, 0)
    _argIndex = 2
    for (_item: String? in ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    database.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      database.setTransactionSuccessful()
      return _result
    } finally {
      database.endTransaction()
    }
  }

  /**
   * Runs the statement held in deleteLabelStatement with 1 at index 1 and serviceId at index 2;
   * serviceId is non-null here, so no null branch is needed.
   */
  public override fun markDeletedByServiceId(serviceId: String): Int {
    this.database.assertNotSuspendingTransaction()
    // Acquired from the shared pool. Binding happens before the transaction, and the outer finally
    // releases the statement whether or not the update succeeds.
    val _stmt: SupportSQLiteStatement = deleteLabelStatement.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, 1)
    _argIndex = 2
    _stmt.bindString(_argIndex, serviceId)
    try {
      database.beginTransaction()
      try {
        val _result: Int = _stmt.executeUpdateDelete()
        database.setTransactionSuccessful()
        return _result
      } finally {
        database.endTransaction()
      }
    } finally {
      deleteLabelStatement.release(_stmt)
    }
  }

  /**
   * Returns the first row with this serviceId and deleteLabel = 0, or null when no such row
   * exists. A null serviceId binds NULL, matches nothing and so also yields null.
   */
  public override fun findByServiceId(serviceId: String?): NordeViaEntity? {
    val _sql: String =
        "SELECT * FROM fluid_cloud WHERE serviceId = (?) AND deleteLabel = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      // Column positions are looked up by name, so the column order of SELECT * does not matter.
      // getColumnIndexOrThrow throws if the table lacks any of these eleven columns.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfServiceType: Int = getColumnIndexOrThrow(_cursor, "serviceType")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_cursor, "icon")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "closeEntry")
      val _cursorIndexOfServiceSwitch: Int = getColumnIndexOrThrow(_cursor, "serviceSwitch")
      val _cursorIndexOfDeleteLabel: Int = getColumnIndexOrThrow(_cursor, "deleteLabel")
      val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfIsThirdType: Int = getColumnIndexOrThrow(_cursor, "isThirdType")
      val _result: NordeViaEntity?
      if (_cursor.moveToFirst()) {
        // serviceId, icon, name and settingUrl are checked with isNull so a stored NULL stays
        // null. The numeric columns are read directly with getInt or getLong.
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpServiceType: Int
        _tmpServiceType = _cursor.getInt(_cursorIndexOfServiceType)
        val _tmpIcon: String?
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpCloseEntry: Int
        _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
        val _tmpServiceSwitch: Int
        _tmpServiceSwitch = _cursor.getInt(_cursorIndexOfServiceSwitch)
        val _tmpDeleteLabel: Int
        _tmpDeleteLabel = _cursor.getInt(_cursorIndexOfDeleteLabel)
        val _tmpSettingUrl: String?
        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
          _tmpSettingUrl = null
        } else {
          _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpIsThirdType: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsThirdType)
        // isThirdType is stored as an integer: 0 maps to false, and any other value, such as 1 or
        // 2, maps to true.
        _tmpIsThirdType = _tmp != 0
        // The constructor takes its arguments by position, so this order has to match
        // NordeViaEntity's parameter order.
        _result = NordeViaEntity(_tmpServiceId, _tmpSupportEntry, _tmpServiceType, _tmpIcon,
            _tmpName, _tmpCloseEntry, _tmpServiceSwitch, _tmpDeleteLabel, _tmpSettingUrl,
            _tmpVersionCode, _tmpIsThirdType)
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
   * Returns every listed row whose deleteLabel is 0, in cursor order. With ids ["a","b"] the SQL
   * ends "in (?,?)  AND deleteLabel = 0". A duplicated id does not duplicate a row, and an empty
   * list gives an empty result.
   */
  public override fun findByServiceIds(serviceIds: MutableList<String>): MutableList<NordeViaEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM fluid_cloud WHERE serviceId in (")
    val _inputSize: Int = serviceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")  AND deleteLabel = 0")
    val _sql: String = _stringBuilder.toString()
    // The argument count is just the list size, since the list holds the only placeholders. The
    // pooled query must be sized to match.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in serviceIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfServiceType: Int = getColumnIndexOrThrow(_cursor, "serviceType")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_cursor, "icon")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "closeEntry")
      val _cursorIndexOfServiceSwitch: Int = getColumnIndexOrThrow(_cursor, "serviceSwitch")
      val _cursorIndexOfDeleteLabel: Int = getColumnIndexOrThrow(_cursor, "deleteLabel")
      val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfIsThirdType: Int = getColumnIndexOrThrow(_cursor, "isThirdType")
      // The list is presized to the cursor's row count, so it does not need to grow while it is
      // filled.
      val _result: MutableList<NordeViaEntity> = ArrayList(_cursor.getCount())
      // The cursor starts before the first row, so moveToNext visits each row once. An empty
      // cursor leaves the list empty.
      while (_cursor.moveToNext()) {
        val _item_1: NordeViaEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpServiceType: Int
        _tmpServiceType = _cursor.getInt(_cursorIndexOfServiceType)
        val _tmpIcon: String?
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpCloseEntry: Int
        _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
        val _tmpServiceSwitch: Int
        _tmpServiceSwitch = _cursor.getInt(_cursorIndexOfServiceSwitch)
        val _tmpDeleteLabel: Int
        _tmpDeleteLabel = _cursor.getInt(_cursorIndexOfDeleteLabel)
        val _tmpSettingUrl: String?
        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
          _tmpSettingUrl = null
        } else {
          _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpIsThirdType: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsThirdType)
        _tmpIsThirdType = _tmp != 0
        _item_1 = NordeViaEntity(_tmpServiceId, _tmpSupportEntry, _tmpServiceType, _tmpIcon,
            _tmpName, _tmpCloseEntry, _tmpServiceSwitch, _tmpDeleteLabel, _tmpSettingUrl,
            _tmpVersionCode, _tmpIsThirdType)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The same lookup as findByServiceIds but without the deleteLabel filter, so rows marked with a
   * nonzero deleteLabel are returned as well.
   */
  public override fun findByIds(serviceIds: ArrayList<String>): MutableList<NordeViaEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM fluid_cloud WHERE serviceId in (")
    val _inputSize: Int = serviceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in serviceIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfServiceType: Int = getColumnIndexOrThrow(_cursor, "serviceType")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_cursor, "icon")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "closeEntry")
      val _cursorIndexOfServiceSwitch: Int = getColumnIndexOrThrow(_cursor, "serviceSwitch")
      val _cursorIndexOfDeleteLabel: Int = getColumnIndexOrThrow(_cursor, "deleteLabel")
      val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfIsThirdType: Int = getColumnIndexOrThrow(_cursor, "isThirdType")
      val _result: MutableList<NordeViaEntity> = ArrayList(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item_1: NordeViaEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpServiceType: Int
        _tmpServiceType = _cursor.getInt(_cursorIndexOfServiceType)
        val _tmpIcon: String?
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpCloseEntry: Int
        _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
        val _tmpServiceSwitch: Int
        _tmpServiceSwitch = _cursor.getInt(_cursorIndexOfServiceSwitch)
        val _tmpDeleteLabel: Int
        _tmpDeleteLabel = _cursor.getInt(_cursorIndexOfDeleteLabel)
        val _tmpSettingUrl: String?
        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
          _tmpSettingUrl = null
        } else {
          _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpIsThirdType: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsThirdType)
        _tmpIsThirdType = _tmp != 0
        _item_1 = NordeViaEntity(_tmpServiceId, _tmpSupportEntry, _tmpServiceType, _tmpIcon,
            _tmpName, _tmpCloseEntry, _tmpServiceSwitch, _tmpDeleteLabel, _tmpSettingUrl,
            _tmpVersionCode, _tmpIsThirdType)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Binds serviceType = 1 and returns the serviceId of each such row with deleteLabel 0. These are
   * the rows that updateStatusForIds leaves unchanged. No rows give an empty list.
   */
  public override fun findPrivilegedServiceIds(): MutableList<String> {
    val _sql: String =
        "SELECT serviceId FROM fluid_cloud WHERE serviceType = (?)  AND deleteLabel = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, 1)
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      // Built as a list that may hold nulls, because a NULL serviceId column is added as a null
      // element.
      val _result: MutableList<String?> = ArrayList(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      // Null column values are passed through as null entries.
      return _result as MutableList<String>
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row with deleteLabel 0, in cursor order. The query has no arguments, so the
   * pooled query is acquired with size 0.
   */
  public override fun getAllEntities(): MutableList<NordeViaEntity> {
    val _sql: String = "SELECT * FROM fluid_cloud  WHERE deleteLabel = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfServiceType: Int = getColumnIndexOrThrow(_cursor, "serviceType")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_cursor, "icon")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "closeEntry")
      val _cursorIndexOfServiceSwitch: Int = getColumnIndexOrThrow(_cursor, "serviceSwitch")
      val _cursorIndexOfDeleteLabel: Int = getColumnIndexOrThrow(_cursor, "deleteLabel")
      val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfIsThirdType: Int = getColumnIndexOrThrow(_cursor, "isThirdType")
      val _result: MutableList<NordeViaEntity> = ArrayList(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: NordeViaEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpServiceType: Int
        _tmpServiceType = _cursor.getInt(_cursorIndexOfServiceType)
        val _tmpIcon: String?
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpCloseEntry: Int
        _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
        val _tmpServiceSwitch: Int
        _tmpServiceSwitch = _cursor.getInt(_cursorIndexOfServiceSwitch)
        val _tmpDeleteLabel: Int
        _tmpDeleteLabel = _cursor.getInt(_cursorIndexOfDeleteLabel)
        val _tmpSettingUrl: String?
        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
          _tmpSettingUrl = null
        } else {
          _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpIsThirdType: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsThirdType)
        _tmpIsThirdType = _tmp != 0
        _item = NordeViaEntity(_tmpServiceId, _tmpSupportEntry, _tmpServiceType, _tmpIcon,
            _tmpName, _tmpCloseEntry, _tmpServiceSwitch, _tmpDeleteLabel, _tmpSettingUrl,
            _tmpVersionCode, _tmpIsThirdType)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row in the table, including rows whose deleteLabel is nonzero. This is what sets
   * it apart from getAllEntities.
   */
  public override fun getAllServices(): MutableList<NordeViaEntity> {
    val _sql: String = "SELECT * FROM fluid_cloud"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    this.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(database, _statement, false)
    try {
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfServiceType: Int = getColumnIndexOrThrow(_cursor, "serviceType")
      val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_cursor, "icon")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "closeEntry")
      val _cursorIndexOfServiceSwitch: Int = getColumnIndexOrThrow(_cursor, "serviceSwitch")
      val _cursorIndexOfDeleteLabel: Int = getColumnIndexOrThrow(_cursor, "deleteLabel")
      val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfIsThirdType: Int = getColumnIndexOrThrow(_cursor, "isThirdType")
      val _result: MutableList<NordeViaEntity> = ArrayList(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: NordeViaEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpServiceType: Int
        _tmpServiceType = _cursor.getInt(_cursorIndexOfServiceType)
        val _tmpIcon: String?
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpCloseEntry: Int
        _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
        val _tmpServiceSwitch: Int
        _tmpServiceSwitch = _cursor.getInt(_cursorIndexOfServiceSwitch)
        val _tmpDeleteLabel: Int
        _tmpDeleteLabel = _cursor.getInt(_cursorIndexOfDeleteLabel)
        val _tmpSettingUrl: String?
        if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
          _tmpSettingUrl = null
        } else {
          _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpIsThirdType: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsThirdType)
        _tmpIsThirdType = _tmp != 0
        _item = NordeViaEntity(_tmpServiceId, _tmpSupportEntry, _tmpServiceType, _tmpIcon,
            _tmpName, _tmpCloseEntry, _tmpServiceSwitch, _tmpDeleteLabel, _tmpSettingUrl,
            _tmpVersionCode, _tmpIsThirdType)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the pooled query released even if reading a row throws, for
      // example when getColumnIndexOrThrow finds a column missing.
      _cursor.close()
      _statement.release()
    }
  }
}
