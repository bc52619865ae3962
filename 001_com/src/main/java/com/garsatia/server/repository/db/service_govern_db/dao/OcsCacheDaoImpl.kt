/*
 * Stores and looks up OcsCacheData rows, each a package name and a check time, in ocs_cache_table
 * of LocalRepositoryDatabase through Room. Inserts go through the inserter in one transaction.
 * Lookups and deletes build an IN clause with one placeholder per package name and bind each name,
 * or NULL, by position starting at 1. Query results copy the pkgName and checkTime columns into
 * new OcsCacheData objects, and every method first calls assertNotSuspendingTransaction.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData

class OcsCacheDaoImpl(database: LocalRepositoryDatabase) : OcsCacheDao {
    val db: RoomDatabase = database
    /**
     * Inserts the whole list that insertOcsCaches receives, inside the transaction that method
     * opens.
     */
    val insertAdapter = OcsCacheInserter(database)

    init {
        // Created together with the DAO; no method here uses it
        OcsCacheDeleteByPkgStatement(database)
    }

    override fun insertOcsCaches(list: ArrayList<OcsCacheData>): LongArray {
        val db = this.db
        db.assertNotSuspendingTransaction()
        // All rows of one call are committed together; an exception skips setTransactionSuccessful
        // and endTransaction rolls them back.
        db.beginTransaction()
        try {
            val ids = insertAdapter.insertAndReturnIdsArray(list)
            db.setTransactionSuccessful()
            return ids
        } finally {
            db.endTransaction()
        }
    }

    override fun getOcsCachesByPkgs(pkgNames: List<String?>): List<OcsCacheData> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM ocs_cache_table WHERE pkgName in (")
        val size = pkgNames.size
        // Writes one comma-separated question mark per name, so three names give "in (?,?,?)" and
        // a query acquired with three bind slots.
        appendPlaceholders(builder, size)
        val statement = RoomSQLiteQuery.acquire(builder.append(")").toString(), size)
        // SQLite bind positions start at 1, and the index moves forward after each bind so it
        // stays in step with the placeholder order.
        var index = 1
        for (pkgName in pkgNames) {
            // A null name is bound as NULL; in SQL, pkgName IN (NULL) matches no row, not even
            // rows whose pkgName is null.
            if (pkgName == null) {
                statement.bindNull(index)
            } else {
                statement.bindString(index, pkgName)
            }
            index++
        }
        val db = this.db
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, statement, false)
        try {
            val pkgNameIndex = getColumnIndexOrThrow(cursor, "pkgName")
            val checkTimeIndex = getColumnIndexOrThrow(cursor, "checkTime")
            // Sized to the number of matching rows; no match gives an empty list.
            val result = ArrayList<OcsCacheData>(cursor.count)
            while (cursor.moveToNext()) {
                // A null pkgName column is passed through as null.
                val pkgName = if (cursor.isNull(pkgNameIndex)) null else cursor.getString(pkgNameIndex)
                val checkTime = cursor.getLong(checkTimeIndex)
                result.add(OcsCacheData(pkgName, checkTime))
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun deleteOcsCaches(pkgNames: ArrayList<String?>) {
        val db = this.db
        db.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("DELETE FROM ocs_cache_table WHERE pkgName in (")
        appendPlaceholders(builder, pkgNames.size)
        // Compiled straight from the database instead of a shared statement, because the number of
        // placeholders changes with each call.
        val statement: SupportSQLiteStatement = db.compileStatement(builder.append(")").toString())
        var index = 1
        for (pkgName in pkgNames) {
            if (pkgName == null) {
                statement.bindNull(index)
            } else {
                statement.bindString(index, pkgName)
            }
            index++
        }
        // The delete runs in its own transaction after all names are bound, and the count of
        // deleted rows is not used.
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
