package com.garsatia.server.repository.db.service_govern_db.dao

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import com.garsatia.server.repository.db.ServiceGovernDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import app.seedling.DiscoveryIntent
import java.util.concurrent.Callable

// Room-backed access to the discovery_intent table.
class DiscoveryIntentDaoImpl(database: ServiceGovernDatabase) : DiscoveryIntentDao {

    @JvmField
    val db: RoomDatabase = database
    @JvmField
    val insertionAdapter: DiscoveryIntentInserter = DiscoveryIntentInserter(database)
    @JvmField
    val clearStatement: DiscoveryIntentDeleter = DiscoveryIntentDeleter(database)

    /**
     * Rows come back with the highest frequency first; ties are ordered by the newest update_time.
     */
    override suspend fun queryIntentsDesc(): List<DiscoveryIntent> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM discovery_intent ORDER BY frequency DESC, update_time DESC", 0)
        // Lets the coroutine call cancel the running query if the caller is cancelled.
        val signal = CancellationSignal()
        val callable = Callable {
            val cursor = query(db, query, false)
            try {
                val actionIndex = getColumnIndexOrThrow(cursor, "action")
                val domainIndex = getColumnIndexOrThrow(cursor, "domain")
                val updateTimeIndex = getColumnIndexOrThrow(cursor, "update_time")
                val frequencyIndex = getColumnIndexOrThrow(cursor, "frequency")
                // The list is sized from the row count so that it never has to grow while reading.
                val list = ArrayList<DiscoveryIntent>(cursor.count)
                while (cursor.moveToNext()) {
                    val action = if (cursor.isNull(actionIndex)) null else cursor.getString(actionIndex)
                    val domain = if (cursor.isNull(domainIndex)) null else cursor.getString(domainIndex)
                    // update_time and frequency are read without a null check, so a null column
                    // comes back as 0.
                    val updateTime = cursor.getLong(updateTimeIndex)
                    val frequency = cursor.getInt(frequencyIndex)
                    list.add(DiscoveryIntent(frequency, updateTime, action, domain))
                }
                list
            } finally {
                // The cursor is closed and the query released even when column lookup throws, for
                // example on a missing column.
                cursor.close()
                query.release()
            }
        }
        return CoroutinesRoom.execute(db, false, signal, callable)
    }

    override suspend fun deleteIntentsByAction(actions: List<String>): Int {
        val callable = Callable {
            // SQL is built with one placeholder per action, so the statement text depends on the
            // list size; an empty list gives "IN ()".
            val builder = StringBuilder("DELETE FROM discovery_intent WHERE `action` IN (")
            appendPlaceholders(builder, actions.size)
            val sql = builder.append(")").toString()
            val statement = db.compileStatement(sql)
            // SQLite bind indexes start at 1, not 0.
            var index = 1
            for (action in actions) {
                if (action == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindString(index, action)
                }
                index++
            }
            // The delete runs in its own transaction, so it either commits completely or not at
            // all.
            db.beginTransaction()
            try {
                val count = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                count
            } finally {
                db.endTransaction()
            }
        }
        return CoroutinesRoom.execute(db, true, callable)
    }

    override suspend fun queryIntentsExceptActionsDesc(actions: ArrayList<String>): List<DiscoveryIntent> {
        // NOT IN with the given actions. If any bound action were null, NOT IN would match no rows
        // under SQL null rules.
        val builder = StringBuilder("SELECT * FROM discovery_intent WHERE `action` NOT IN (")
        val size = actions.size
        appendPlaceholders(builder, size)
        // The argument count passed here must equal the number of placeholders appended, or
        // binding goes out of range.
        val query = RoomSQLiteQuery.acquire(builder.append(") ORDER BY frequency DESC, update_time DESC").toString(), size)
        var index = 1
        for (action in actions) {
            if (action == null) {
                query.bindNull(index)
            } else {
                query.bindString(index, action)
            }
            index++
        }
        val signal = CancellationSignal()
        val callable = DiscoveryIntentQuery(this, query)
        return CoroutinesRoom.execute(db, false, signal, callable)
    }

    override suspend fun clearDiscoveryIntent(): Int {
        val callable = Callable {
            // The shared statement is acquired and must be released in the outer finally, so that
            // later calls can reuse it even if the transaction throws.
            val sharedStatement: SharedSQLiteStatement = clearStatement
            val statement = sharedStatement.acquire()
            try {
                db.beginTransaction()
                try {
                    val count = statement.executeUpdateDelete()
                    db.setTransactionSuccessful()
                    count
                } finally {
                    db.endTransaction()
                }
            } finally {
                sharedStatement.release(statement)
            }
        }
        return CoroutinesRoom.execute(db, true, callable)
    }

    override suspend fun queryIntentsByActions(actions: ArrayList<String>): List<DiscoveryIntent> {
        val builder = StringBuilder("SELECT * FROM discovery_intent WHERE `action` IN (")
        val size = actions.size
        appendPlaceholders(builder, size)
        // Unlike queryIntentsDesc and queryIntentsExceptActionsDesc, this query has no ORDER BY, so the row order
        // is not fixed.
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size)
        var index = 1
        for (action in actions) {
            if (action == null) {
                query.bindNull(index)
            } else {
                query.bindString(index, action)
            }
            index++
        }
        val signal = CancellationSignal()
        val callable = DiscoveryIntentQueryAlt(this, query)
        return CoroutinesRoom.execute(db, false, signal, callable)
    }

    /**
     * The ids come back in the order of the entities, and every insert commits or rolls back
     * together in one transaction.
     */
    override suspend fun updateIntents(entities: List<DiscoveryIntent>): LongArray {
        val callable = Callable {
            db.beginTransaction()
            try {
                val ids = insertionAdapter.insertAndReturnIdsArray(entities)
                db.setTransactionSuccessful()
                ids
            } finally {
                db.endTransaction()
            }
        }
        return CoroutinesRoom.execute(db, true, callable)
    }
}
