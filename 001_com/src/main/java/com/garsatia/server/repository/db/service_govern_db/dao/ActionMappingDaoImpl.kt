/*
 * Reads and writes rows of the action_mapping table as ActionMapping objects through Room. Reads
 * run a query, find each column by name, and copy every row into a new ActionMapping. Inserts and
 * the clear statement run inside a database transaction that commits only if
 * setTransactionSuccessful is reached. Every method first calls assertNotSuspendingTransaction, so
 * these blocking calls are rejected while a suspending transaction is active.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.ActionMapping
import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.ServiceGovernDatabase

class ActionMappingDaoImpl(database: ServiceGovernDatabase) : ActionMappingDao {
    /**
     * Held as RoomDatabase so the query helper and the transaction calls use the base API; the
     * same instance is passed to the inserter and the deleter below.
     */
    val db: RoomDatabase = database
    val insertAdapter = ActionMappingInserter(database)
    val clearStatement = ActionMappingDeleter(database)

    override fun getAllActionMappings(): List<ActionMapping> {
        // The query has no bind arguments, so the pooled statement is acquired with zero slots; it
        // is released in finally so the pool can reuse it.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM action_mapping", 0)
        val db = this.db
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, statement, false)
        try {
            // Indexes are looked up once by column name, so the loop does not depend on column
            // order, and a missing column throws before any row is read.
            val actionInIndex = getColumnIndexOrThrow(cursor, "action_in")
            val actionOutIndex = getColumnIndexOrThrow(cursor, "action_out")
            val minOsVerIndex = getColumnIndexOrThrow(cursor, "min_os_ver")
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            // Sized to the row count; an empty table gives an empty list, not null.
            val result = ArrayList<ActionMapping>(cursor.count)
            while (cursor.moveToNext()) {
                // Nullable text columns pass null straight into the ActionMapping instead of
                // reading a string.
                val actionIn = if (cursor.isNull(actionInIndex)) null else cursor.getString(actionInIndex)
                val actionOut = if (cursor.isNull(actionOutIndex)) null else cursor.getString(actionOutIndex)
                val minOsVer = cursor.getInt(minOsVerIndex)
                val mapping = ActionMapping(actionIn, actionOut, minOsVer)
                // The id is not a constructor argument, so it is set after the object is built.
                mapping.id = cursor.getLong(idIndex)
                result.add(mapping)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun insertActionMappings(mappingList: List<ActionMapping>): LongArray {
        val db = this.db
        db.assertNotSuspendingTransaction()
        // The whole list is inserted in one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of this
        // call.
        db.beginTransaction()
        try {
            val ids = insertAdapter.insertAndReturnIdsArray(mappingList)
            db.setTransactionSuccessful()
            return ids
        } finally {
            db.endTransaction()
        }
    }

    /**
     * 清除Action mapping
     */
    override fun clear() {
        val db = this.db
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = clearStatement
        // The shared statement is acquired before the transaction starts and returned in the outer
        // finally, so it goes back to the pool even if beginTransaction or the execute throws.
        val statement: SupportSQLiteStatement = sharedStatement.acquire()
        try {
            db.beginTransaction()
            try {
                // The number of affected rows is not used.
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
    }

    override fun countActionMappings(): Int {
        val statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM action_mapping", 0)
        val db = this.db
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, statement, false)
        try {
            // COUNT(*) returns one row; the 0 fallback only covers a cursor that has no rows.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }
}
