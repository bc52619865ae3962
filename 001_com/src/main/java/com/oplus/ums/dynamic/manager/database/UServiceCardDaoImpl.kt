/*
 * Implements the card DAO over a Room database with hand-bound statements. Each write runs inside
 * a database transaction that commits only once setTransactionSuccessful is reached, so an
 * exception makes endTransaction roll it back. The delete reuses one prepared statement, which
 * must be released after every call. getAll maps each cursor row to an entity by looking up the
 * column indices by name.
 */
package com.oplus.ums.dynamic.manager.database

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class UServiceCardDaoImpl(
  __db: UServiceCardDatabase,
) : UServiceCardDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfUServiceCardEntity: UServiceCardEntityInsertionAdapter

  private val __preparedStmtOfDeleteBySeedlingCardId: DeleteBySeedlingCardIdStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfUServiceCardEntity = UServiceCardEntityInsertionAdapter(__db)
    this.__preparedStmtOfDeleteBySeedlingCardId = DeleteBySeedlingCardIdStatement(__db)
    ClearAllStatement(__db)
  }

  /**
   * Inserts one entity and returns the row id that the insertion adapter reports.
   */
  public override fun insert(config: UServiceCardEntity): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Long = __insertionAdapterOfUServiceCardEntity.insertAndReturnId(config)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteBySeedlingCardId(seedlingCardId: String?): Int {
    __db.assertNotSuspendingTransaction()
    // The shared prepared statement is acquired for each call and released in the outer finally,
    // even when execution throws.
    val _stmt = __preparedStmtOfDeleteBySeedlingCardId.acquire()
    if (seedlingCardId == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, seedlingCardId)
    }
    try {
      __db.beginTransaction()
      try {
        // Yields the number of rows the statement affected, which is 0 when none match.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteBySeedlingCardId.release(_stmt)
    }
  }

  public override fun getAll(): ArrayList<UServiceCardEntity> {
    val _sql: String = "SELECT * FROM u_service_card_info"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Indices are looked up by name, so the table's column order doesn't matter; a missing
      // column throws.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
      val _cursorIndexOfSeedlingCardId: Int = getColumnIndexOrThrow(_cursor, "seedling_card_id")
      val _cursorIndexOfLaunchTime: Int = getColumnIndexOrThrow(_cursor, "launch_time")
      val _cursorIndexOfRowId: Int = getColumnIndexOrThrow(_cursor, "id")
      // Sized to the cursor's row count so the list doesn't have to grow.
      val _result: ArrayList<UServiceCardEntity> = ArrayList<UServiceCardEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: UServiceCardEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpSeedlingCardId: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardId)) {
          _tmpSeedlingCardId = null
        } else {
          _tmpSeedlingCardId = _cursor.getString(_cursorIndexOfSeedlingCardId)
        }
        val _tmpLaunchTime: Long = _cursor.getLong(_cursorIndexOfLaunchTime)
        // The table declares both text columns NOT NULL, so these !! checks hold for rows written
        // under this schema.
        _item = UServiceCardEntity(_tmpServiceId!!, _tmpSeedlingCardId!!, _tmpLaunchTime)
        val _tmpRowId: Long
        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId)
        // rowId is not a constructor property, so it is set after the entity is built.
        _item.rowId = _tmpRowId
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the query statement released even when mapping throws.
      _cursor.close()
      _statement.release()
    }
  }
}
