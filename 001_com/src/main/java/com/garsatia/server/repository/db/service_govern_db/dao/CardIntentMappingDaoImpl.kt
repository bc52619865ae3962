/*
 * Runs the SQL behind CardIntentMappingDao for the card_service_intent_mapping table in
 * ServiceGovernDatabase: it inserts ElleNo rows in batches, deletes every row, counts rows and
 * finds rows by action. Each read takes a pooled RoomSQLiteQuery and runs it through Room's query
 * helper. It closes the cursor and releases the query in a finally block. Each write runs inside a
 * database transaction that commits only after the statement succeeds. Every method first asserts
 * that it is not being called from inside a suspending transaction.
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
import app.seedling.ElleNo

class CardIntentMappingDaoImpl(database: ServiceGovernDatabase) : CardIntentMappingDao {
  private val __db: RoomDatabase = database

  /**
   * Insert adapter built on the same database; the id array it returns becomes the result of
   * insertAll.
   */
  private val __insertAdapterOfElleNo: CardServiceIntentMappingInsertAdapter =
      CardServiceIntentMappingInsertAdapter(database)

  /**
   * Delete statement used only by clear; each call acquires it and then hands it back.
   */
  private val __preparedStmtOfClear: DeleteCardIntentMappingStatement =
      DeleteCardIntentMappingStatement(database)

  public override fun insertAll(mappingList: List<ElleNo?>): LongArray {
    __db.assertNotSuspendingTransaction()
    // The whole batch shares one transaction. If any insert throws, setTransactionSuccessful is
    // skipped, and endTransaction then rolls back every row of the batch.
    __db.beginTransaction()
    try {
      val _result: LongArray = __insertAdapterOfElleNo.insertAndReturnIdsArray(mappingList)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun clear() {
    __db.assertNotSuspendingTransaction()
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // is returned even when the delete or the commit throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfClear.acquire()
    try {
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
    val _sql: String = "SELECT count(*) FROM card_service_intent_mapping"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _result: Cursor = query(__db, _statement, false)
    try {
      var _tmpTotal: Int
      // count(*) yields exactly one row; the 0 branch only covers a cursor that has no first row.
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

  public override fun findByIds(action: ArrayList<String>): List<ElleNo>? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM card_service_intent_mapping WHERE `action` in (")
    val _inputSize: Int = action.size
    // Adds one placeholder per element. For example, two actions give "WHERE `action` in (?,?)",
    // bound at indices 1 and 2 because SQLite parameters start at 1.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in action) {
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
      // Column positions are resolved once before the loop; getColumnIndexOrThrow throws if the
      // result lacks any of the four columns.
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_result, "action")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_result, "serviceId")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_result, "domain")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_result, "id")
      // Presized to the cursor's row count, so adding rows never grows the list.
      val _result_: ArrayList<ElleNo> = ArrayList<ElleNo>(_result.getCount())
      while (_result.moveToNext()) {
        val _item_: ElleNo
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
        // Each text column becomes null when its cell is NULL. id is not a constructor argument,
        // so it is set on the object after it is built.
        _item_ = ElleNo(_tmpAction,_tmpServiceId,_tmpDomain)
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
