/*
 * Reads and writes card display rows through Room's insertion and deletion adapters and two
 * reusable delete statements. Every write goes through inTransaction, which commits only when its
 * block returns normally; a thrown exception rolls the write back. Reads go through queryRows,
 * which binds at most one string argument and maps each cursor row into a CardDisplayInfo. Each
 * statement or query object is acquired before use and released in a finally block.
 */
package com.oplus.garsatia.ums.cardservice.repository.request.data

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Room-style DAO of the card display table (card_service_display); writes run in one transaction.
 * Written from the repository's calls.
 */
class CardRequestDao_Impl(private val database: RoomDatabase) : CardRequestDao {

    /**
     * INSERT OR REPLACE makes a row with an existing type, business id and host id replace the old
     * row instead of failing, so updateOrAddCardDisplayInfo works as an upsert.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<CardDisplayInfo>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `card_service_display` (`type`,`business_id`,`host_id`,`source`) VALUES (?,?,?,?)"

        // Positions 1 to 4 follow the column order of the INSERT, and source is bound as a long
        // because SQLite integers are 64-bit.
        override fun bind(statement: SupportSQLiteStatement, entity: CardDisplayInfo) {
            statement.bindString(1, entity.cardType)
            statement.bindString(2, entity.cardId)
            statement.bindString(3, entity.hostId)
            statement.bindLong(4, entity.source.toLong())
        }
    }

    /**
     * Rows are matched on the three key columns only, so a row is removed whatever its source.
     */
    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<CardDisplayInfo>(database) {
        override fun createQuery(): String =
            "DELETE FROM `card_service_display` WHERE `type` = ? AND `business_id` = ? AND `host_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: CardDisplayInfo) {
            statement.bindString(1, entity.cardType)
            statement.bindString(2, entity.cardId)
            statement.bindString(3, entity.hostId)
        }
    }

    /**
     * A shared statement is compiled once and reused by each call between acquire and release.
     */
    private val deleteByKey = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String =
            "DELETE FROM card_service_display WHERE type = ? AND business_id = ? AND host_id = ?"
    }

    private val deleteBySource = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM card_service_display WHERE source = ?"
    }

    /**
     * Returns one row id per entry, in list order.
     */
    override fun updateOrAddCardDisplayInfo(dataList: List<CardDisplayInfo>): List<Long> =
        inTransaction { insertionAdapter.insertAndReturnIdsList(dataList) }

    /**
     * handleMultiple adds up the rows deleted per entry, so an entry with no matching row counts
     * zero.
     */
    override fun removeCardDisplayInfo(cardDisplayInfos: List<CardDisplayInfo>): Int =
        inTransaction { deletionAdapter.handleMultiple(cardDisplayInfos) }

    override fun deleteCardDisplayInfo(type: String, businessId: String, hostId: String): Int =
        execute(deleteByKey) {
            it.bindString(1, type)
            it.bindString(2, businessId)
            it.bindString(3, hostId)
        }

    override fun deleteCardDisplayInfoBySource(source: Int): Int =
        execute(deleteBySource) { it.bindLong(1, source.toLong()) }

    override fun getAllCardDisplayInfos(): List<CardDisplayInfo> =
        queryRows("SELECT * FROM card_service_display", null)

    /**
     * The source is bound as text, and SQLite converts it to the integer affinity of the column
     * before comparing, so source 1 matches rows stored as 1.
     */
    override fun getAllCardsBySource(source: Int): List<CardDisplayInfo> =
        queryRows("SELECT * FROM card_service_display WHERE source = ?", source.toString())

    override fun getCardDisplayInfosByType(type: Int): List<CardDisplayInfo> =
        queryRows("SELECT * FROM card_service_display WHERE type = ?", type.toString())

    private fun <T> inTransaction(block: () -> T): T {
        // Room's check that this blocking call is not made inside a coroutine-based transaction.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val result = block()
            // Only reached when the block returns; without it, endTransaction rolls the work back.
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    private fun execute(statement: SharedSQLiteStatement, bind: (SupportSQLiteStatement) -> Unit): Int {
        database.assertNotSuspendingTransaction()
        // The acquired statement can be the shared one, so it must be released before another call
        // can reuse it.
        val stmt = statement.acquire()
        bind(stmt)
        try {
            return inTransaction { stmt.executeUpdateDelete() }
        } finally {
            statement.release(stmt)
        }
    }

    private fun queryRows(sql: String, arg: String?): List<CardDisplayInfo> {
        // The argument count matches the SQL: a null arg means the query has no placeholder.
        val statement = RoomSQLiteQuery.acquire(sql, if (arg == null) 0 else 1)
        if (arg != null) statement.bindString(1, arg)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            // Columns are looked up by name, and a missing column throws, so the column order of
            // SELECT * does not matter.
            val typeColumn = getColumnIndexOrThrow(cursor, "type")
            val businessIdColumn = getColumnIndexOrThrow(cursor, "business_id")
            val hostIdColumn = getColumnIndexOrThrow(cursor, "host_id")
            val sourceColumn = getColumnIndexOrThrow(cursor, "source")
            val result = ArrayList<CardDisplayInfo>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    CardDisplayInfo(
                        cursor.getString(typeColumn),
                        cursor.getString(businessIdColumn),
                        cursor.getString(hostIdColumn),
                        cursor.getInt(sourceColumn)
                    )
                )
            }
            return result
        } finally {
            // The cursor is closed before the query object is released for reuse.
            cursor.close()
            statement.release()
        }
    }
}
