/*
 * Runs a caller-built SupportSQLiteQuery directly on the Room database and returns the raw Cursor
 * unmapped. The caller must close that cursor, and no transaction is opened here.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import com.garsatia.server.repository.db.ServiceGovernDatabase
import androidx.sqlite.db.SupportSQLiteQuery

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class RawQueryDaoImpl(
  __db: ServiceGovernDatabase,
) : RawQueryDao {
  @JvmField
  public val __db: RoomDatabase

  init {
    this.__db=__db
    ShelfResultInsertAdapter(__db)
  }

  public override fun rawQuery(query: SupportSQLiteQuery): Cursor = __db.query(query)
}
