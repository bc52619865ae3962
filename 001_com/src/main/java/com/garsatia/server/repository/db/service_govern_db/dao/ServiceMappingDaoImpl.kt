/*
 * Implements the service-mapping DAO directly against Room's low-level APIs. The constructor
 * builds the database reference, an insert adapter and a shared DELETE statement once. findByIds
 * builds a SELECT with one placeholder per action and maps each cursor row to a ServiceMapping,
 * and count reads a single aggregate. insertAll and clear run their writes inside a transaction
 * that is marked successful only after the statement finishes. Each method blocks, first asserts
 * it is not inside a suspending transaction, and releases its pooled query, cursor or shared
 * statement in finally blocks.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping

@Suppress("UNCHECKED_CAST")
class ServiceMappingDaoImpl(
  database: ServiceGovernDatabase,
) : ServiceMappingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfServiceMapping: EntityInsertionAdapter<ServiceMapping>

  private val __preparedStmtOfClear: SharedSQLiteStatement

  init {
    this.__db = database
    // INSERT OR REPLACE makes a row that conflicts with an existing unique key replace that row
    // rather than fail the batch.
    this.__insertAdapterOfServiceMapping = object : EntityInsertionAdapter<ServiceMapping>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `service_mapping` (`action`,`subDomain`,`score`,`serviceCategory`,`channelType`) VALUES (?,?,?,?,?)"

      // Bind positions 1 to 5 must follow the column order in createQuery; each absent field is
      // bound as SQL NULL.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ServiceMapping) {
        if (entity.action == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.action)
        }
        if (entity.subDomain == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.subDomain)
        }
        if (entity.score == null) {
          statement.bindNull(3)
        } else {
          // Float and Int fields are widened to the Double and Long that SupportSQLiteStatement
          // accepts; for example, a score of 0.5f is bound as 0.5.
          statement.bindDouble(3, entity.score.toDouble())
        }
        if (entity.serviceCategory == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.serviceCategory.toLong())
        }
        if (entity.channelType == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.channelType.toLong())
        }
      }
    }
    // Compiled once and reused. acquire hands out the statement and release must return it, as
    // clear does.
    this.__preparedStmtOfClear = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM service_mapping"
        return _query
      }
    }
    object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM service_mapping where action = ?"
        return _query
      }
    }
  }

  public override fun findByIds(actions: ArrayList<String>): List<ServiceMapping> {
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT * from service_mapping where action in (")
    val _inputSize: Int = actions.size
    // Adds one ? per element. For actions ["a", "b"] the SQL becomes ... where action in (?,?),
    // and two bind arguments are expected.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The argument count must equal the number of placeholders, because acquire sizes the pooled
    // query's bind slots from it.
    val _statementCount: Int = 0 + _inputSize
    val _sql: String = _stringBuilder.toString()
    val _statement: RoomSQLiteQuery = acquire(_sql, _statementCount)
    var _argIndex: Int = 1
    // Binding starts at index 1 because SQLite arguments are 1-based. A null element binds NULL,
    // which never matches under IN.
    for (_item: String? in actions) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // Room's check that this blocking call is not made from within a suspending transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Columns are looked up by name, so a missing column throws IllegalArgumentException instead
      // of reading the wrong index.
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      // The list is presized to the cursor's row count.
      val _result: ArrayList<ServiceMapping> = ArrayList<ServiceMapping>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item_1: ServiceMapping
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpScore: Float?
        if (_cursor.isNull(_cursorIndexOfScore)) {
          _tmpScore = null
        } else {
          // score is read back as a Float, matching the Float? field that bind widened to Double.
          _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        }
        val _tmpServiceCategory: Int?
        if (_cursor.isNull(_cursorIndexOfServiceCategory)) {
          _tmpServiceCategory = null
        } else {
          _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        }
        val _tmpType: Int?
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType)
        }
        // action is asserted non-null. Rows selected by the IN filter cannot have a NULL action,
        // since NULL never equals a bound value.
        _item_1 = ServiceMapping(_tmpAction!!, _tmpSubDomain, _tmpScore, _tmpServiceCategory,
            _tmpType)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      // Returns the query to Room's pool after the cursor is closed; both steps run even if
      // mapping a row throws.
      _statement.release()
    }
  }

  public override fun insertAll(mappingList: List<ServiceMapping>): LongArray {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // All entities are inserted in one transaction, and the array holds one row id per entity,
      // in input order.
      val _result: LongArray = __insertAdapterOfServiceMapping.insertAndReturnIdsArray(mappingList)
      // This is skipped if the insert throws, so endTransaction then rolls back every row of the
      // batch.
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun clear(): Int {
    __db.assertNotSuspendingTransaction()
    // Acquired outside the transaction so that the outer finally can release it even if
    // beginTransaction or the delete throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfClear.acquire()
    try {
      __db.beginTransaction()
      try {
        // Returns the number of rows deleted: for example 3 if the table held three mappings, or 0
        // on an empty table.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfClear.release(_stmt)
    }
  }

  public override fun count(): Int {
    val _sql: String = "SELECT count(*) FROM service_mapping"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _result: Int
      // count(*) always yields one row, so the 0 branch only covers a cursor that comes back with
      // no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
