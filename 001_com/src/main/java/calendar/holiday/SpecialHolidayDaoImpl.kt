/*
 * Stores and reads `SpecialHolidayEntry` rows in the `special_holiday` table of a Room database.
 * `insertAll` and `deleteAll` each run inside their own transaction. Both use statement holders
 * created once per DAO instance and reused on every call. `getAll` maps every row back into an
 * entry, and `getVersion` reads the version column of a single row. Every public method first
 * calls `assertNotSuspendingTransaction`, so none may be called from inside a suspending Room
 * transaction.
 */
package calendar.holiday

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.EntityInsertionAdapter
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

class SpecialHolidayDaoImpl(
    @JvmField val database: RoomDatabase,
) : SpecialHolidayDao {
    /**
     * Room reuses this adapter's compiled INSERT across calls instead of recompiling it each time.
     */
    @JvmField
    val insertAdapter = SpecialHolidayInsertAdapter(database)

    @JvmField
    val deleteStatement = SpecialHolidayDeleteAll(database)

    /**
     * The whole list is written in one transaction. If any row fails (for example, a constraint
     * violation under INSERT OR ABORT), `setTransactionSuccessful` is skipped and the finally
     * block rolls back every row of the batch. On success it returns the new row ids in list
     * order; an empty list yields an empty array.
     */
    override fun insertAll(holidays: List<SpecialHolidayEntry>): LongArray {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val ids = insertAdapter.insertAndReturnIdsArray(holidays)
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The statement is acquired before the transaction opens and released only after it ends,
     * since the nested finally blocks unwind in that order. The return value is the number of rows
     * deleted, 0 for an empty table.
     */
    override fun deleteAll(): Int {
        database.assertNotSuspendingTransaction()
        val stmt = deleteStatement.acquire()
        try {
            database.beginTransaction()
            try {
                val count = stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return count
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteStatement.release(stmt)
        }
    }

    /**
     * Column indexes are resolved by name once, before the loop. `getColumnIndexOrThrow` fails
     * fast if the table lacks any of the ten columns.
     */
    override fun getAll(): ArrayList<SpecialHolidayEntry> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM special_holiday", 0)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, query, false)
        try {
            val idCol = getColumnIndexOrThrow(cursor, "id")
            val versionCol = getColumnIndexOrThrow(cursor, "version")
            val nameCol = getColumnIndexOrThrow(cursor, "name")
            val descCol = getColumnIndexOrThrow(cursor, "desc")
            val dateCol = getColumnIndexOrThrow(cursor, "date")
            val lunarCol = getColumnIndexOrThrow(cursor, "lunar")
            val startCol = getColumnIndexOrThrow(cursor, "start")
            val endCol = getColumnIndexOrThrow(cursor, "end")
            val typeCol = getColumnIndexOrThrow(cursor, "type")
            val classifyCol = getColumnIndexOrThrow(cursor, "classify")

            // The list is pre-sized to the row count, so appending never has to grow it.
            val rows = ArrayList<SpecialHolidayEntry>(cursor.count)

            while (cursor.moveToNext()) {
                val id = cursor.getString(idCol)
                val version = cursor.getInt(versionCol)
                val name = cursor.getString(nameCol)
                val desc = cursor.getString(descCol)
                val date = cursor.getString(dateCol)
                val lunar = cursor.getInt(lunarCol)
                val start = cursor.getString(startCol)
                val end = cursor.getString(endCol)
                val type = cursor.getInt(typeCol)
                val classify = cursor.getInt(classifyCol)

                rows.add(
                    SpecialHolidayEntry(
                        id = id,
                        version = version,
                        name = name,
                        desc = desc,
                        date = date,
                        lunar = lunar,
                        start = start,
                        end = end,
                        type = type,
                        classify = classify,
                    )
                )
            }

            return rows
        } finally {
            // The cursor is closed and the query returned to Room's pool even if mapping a row
            // throws.
            cursor.close()
            query.release()
        }
    }

    /**
     * LIMIT 1 without ORDER BY reads whichever row SQLite returns first. Rows built by
     * `SpecialHolidayParser.assignVersionToEntries` all carry the same version, so any row gives
     * that value. Returns null for an empty table.
     */
    override fun getVersion(): Int? {
        val query = RoomSQLiteQuery.acquire("SELECT version FROM special_holiday LIMIT 1", 0)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, query, false)
        try {
            // `isNull` is checked first because `getInt` alone cannot tell a NULL version from a
            // stored 0.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) {
                cursor.getInt(0)
            } else {
                null
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * `bind` fills placeholders 1–10 in the same order as the column list in `createQuery`. String
     * fields that may be null are bound as SQL NULL, and Int fields are widened to long.
     */
    class SpecialHolidayInsertAdapter(database: RoomDatabase) :
        EntityInsertionAdapter<SpecialHolidayEntry>(database) {
        override fun createQuery(): String {
            // OR ABORT makes a conflicting row throw instead of replacing or skipping the existing
            // row.
            return "INSERT OR ABORT INTO `special_holiday` (`id`,`version`,`name`,`desc`,`date`,`lunar`,`start`,`end`,`type`,`classify`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        }

        override fun bind(statement: SupportSQLiteStatement, entity: SpecialHolidayEntry) {
            if (entity.id == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, entity.id)
            }
            statement.bindLong(2, entity.version.toLong())
            if (entity.name == null) {
                statement.bindNull(3)
            } else {
                statement.bindString(3, entity.name)
            }
            if (entity.desc == null) {
                statement.bindNull(4)
            } else {
                statement.bindString(4, entity.desc)
            }
            if (entity.date == null) {
                statement.bindNull(5)
            } else {
                statement.bindString(5, entity.date)
            }
            statement.bindLong(6, entity.lunar.toLong())
            if (entity.start == null) {
                statement.bindNull(7)
            } else {
                statement.bindString(7, entity.start)
            }
            if (entity.end == null) {
                statement.bindNull(8)
            } else {
                statement.bindString(8, entity.end)
            }
            statement.bindLong(9, entity.type.toLong())
            statement.bindLong(10, entity.classify.toLong())
        }
    }

    /**
     * The DELETE has no WHERE clause, so executing it clears every row of the table.
     */
    class SpecialHolidayDeleteAll(database: RoomDatabase) :
        SharedSQLiteStatement(database) {
        override fun createQuery(): String {
            return "DELETE FROM special_holiday"
        }
    }
}
