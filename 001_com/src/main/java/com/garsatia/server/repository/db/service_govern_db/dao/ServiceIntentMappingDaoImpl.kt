/*
 * Runs the SQL behind ServiceIntentDao for the service_intent_mapping table in
 * ServiceGovernDatabase. It can read all rows, find rows by serviceId or by a set of actions,
 * insert in batches, delete everything and count rows. The three find methods share one mapping
 * step: they resolve the action, serviceId, domain and id columns, and turn each cursor row into a
 * Mapping with nullable text fields. Reads use a pooled RoomSQLiteQuery that is always released
 * together with its cursor in finally. Writes commit only if the statement completes inside the
 * transaction. Every method begins by asserting that it is not inside a suspending transaction.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.ServiceGovernDatabase
import app.seedling.Mapping

class ServiceIntentMappingDaoImpl(database: ServiceGovernDatabase) : ServiceIntentDao {
  private val __db: RoomDatabase = database

  /**
   * Insert adapter on the same database; insertAll returns the id array it produces.
   */
  private val __insertAdapterOfMapping: ServiceIntentMappingInsertAdapter =
      ServiceIntentMappingInsertAdapter(database)

  /**
   * Shared delete statement for clear; it is acquired per call and released after the transaction
   * ends.
   */
  private val __preparedStmtOfClear: ServiceIntentMappingDeleteAll =
      ServiceIntentMappingDeleteAll(database)

  public override fun findAll(): List<Mapping>? {
    val _sql: String = "SELECT * FROM service_intent_mapping"
    // The query has no parameters, so the pooled query is acquired with an argument count of 0.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _result: Cursor = query(__db, _statement, false)
    try {
      // The indices are looked up by name rather than assumed, so the mapping below does not
      // depend on the order of columns in SELECT *.
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_result, "action")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_result, "serviceId")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_result, "domain")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_result, "id")
      // Capacity comes from the cursor's row count; an empty table yields an empty list, not null.
      val _result_: ArrayList<Mapping> = ArrayList<Mapping>(_result.getCount())
      while (_result.moveToNext()) {
        val _item: Mapping
        val _tmpAction: String?
        if (_result.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _result.getString(_cursorIndexOfAction)
        }
        val _tmpServiceId: String?
        if (_result.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _result.getString(_cursorIndexOfServiceId)
        }
        val _tmpDomain: String?
        if (_result.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _result.getString(_cursorIndexOfDomain)
        }
        // Mapping receives the three text columns positionally. The database id is assigned
        // afterwards because the constructor does not take it.
        _item = Mapping(_tmpAction,_tmpServiceId,_tmpDomain)
        _item.id = _result.getLong(_cursorIndexOfId)
        _result_.add(_item)
      }
      return _result_
    } finally {
      _result.close()
      _statement.release()
    }
  }

  public override fun insertAll(mappingList: List<Mapping?>): LongArray {
    __db.assertNotSuspendingTransaction()
    // One transaction covers the whole list, so a failure part way through leaves none of the rows
    // inserted.
    __db.beginTransaction()
    try {
      val _result: LongArray = __insertAdapterOfMapping.insertAndReturnIdsArray(mappingList)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun findByServiceId(serviceId: String): List<Mapping>? {
    val _sql: String = "SELECT * FROM service_intent_mapping WHERE `serviceId`=?"
    // One parameter slot is reserved for serviceId, at index 1.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // serviceId is declared non-null, so in practice the bindString branch is the one that runs.
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    __db.assertNotSuspendingTransaction()
    val _result: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_result, "action")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_result, "serviceId")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_result, "domain")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_result, "id")
      // Every row whose serviceId matches is returned, so one serviceId can map to several
      // actions.
      val _result_: ArrayList<Mapping> = ArrayList<Mapping>(_result.getCount())
      while (_result.moveToNext()) {
        val _item: Mapping
        val _tmpAction: String?
        if (_result.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _result.getString(_cursorIndexOfAction)
        }
        val _tmpServiceId: String?
        if (_result.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _result.getString(_cursorIndexOfServiceId)
        }
        val _tmpDomain: String?
        if (_result.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _result.getString(_cursorIndexOfDomain)
        }
        _item = Mapping(_tmpAction,_tmpServiceId,_tmpDomain)
        _item.id = _result.getLong(_cursorIndexOfId)
        _result_.add(_item)
      }
      return _result_
    } finally {
      _result.close()
      _statement.release()
    }
  }

  public override fun clear() {
    __db.assertNotSuspendingTransaction()
    // The statement is released in the outer finally, so it goes back even when the transaction
    // fails to commit.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfClear.acquire()
    try {
      // If executeUpdateDelete throws, the success flag is never set and endTransaction rolls back
      // the delete.
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfClear.release(_stmt)
    }
  }

  public override fun count(): Int {
    val _sql: String = "SELECT count(*) FROM service_intent_mapping"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _result: Cursor = query(__db, _statement, false)
    try {
      var _tmpTotal: Int
      // The aggregate returns a single row; 0 is used only if the cursor has no row.
      if (_result.moveToFirst()) {
        _tmpTotal = _result.getInt(0)
      } else {
        _tmpTotal = 0
      }
      return _tmpTotal
    } finally {
      _result.close()
      _statement.release()
    }
  }

  public override fun findByIds(action: ArrayList<String>): List<Mapping>? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM service_intent_mapping WHERE `action` in (")
    val _inputSize: Int = action.size
    // Generates as many placeholders as there are actions. For example, ["a","b","c"] gives "in
    // (?,?,?)", and the loop binds them at indices 1 to 3.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The argument count must equal the number of placeholders, or the bind indices would not line
    // up.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in action) {
      // A null element is bound as SQL NULL instead of a string.
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _result: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_result, "action")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_result, "serviceId")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_result, "domain")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_result, "id")
      val _result_: ArrayList<Mapping> = ArrayList<Mapping>(_result.getCount())
      while (_result.moveToNext()) {
        val _item_: Mapping
        val _tmpAction: String?
        if (_result.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _result.getString(_cursorIndexOfAction)
        }
        val _tmpServiceId: String?
        if (_result.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _result.getString(_cursorIndexOfServiceId)
        }
        val _tmpDomain: String?
        if (_result.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _result.getString(_cursorIndexOfDomain)
        }
        // Builds each row the same way as findAll and findByServiceId, setting id after
        // construction.
        _item_ = Mapping(_tmpAction,_tmpServiceId,_tmpDomain)
        _item_.id = _result.getLong(_cursorIndexOfId)
        _result_.add(_item_)
      }
      return _result_
    } finally {
      _result.close()
      _statement.release()
    }
  }
}
