/*
 * Reads and writes the CardConfig table by hand with Room's low-level helpers. Writes run through
 * the insertion adapter inside a database transaction. Each read acquires a RoomSQLiteQuery, runs
 * it with query(), maps every cursor row, and then closes the cursor and releases the query in a
 * finally block. replaceAll deletes all rows and inserts the new list inside one transaction, so
 * the delete and the insert commit together or not at all.
 */
package com.oplus.ums.card.configuration.data

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.po.CardConfigPo

/**
 * Room DAO of the CardConfig table, the published card configs.
 */
class CardConfigDao2(private val database: CardConfigDatabase) : CardConfigDao {

    /**
     * Both write methods go through this adapter. insertAll uses the variant that returns the new
     * row ids, and replaceAll uses the one that returns nothing.
     */
    private val insertionAdapter = OapsConfigInsertAdapter(this, database)

    private val deleteAllStatement = CardConfigDeleteStatement(database)

    override fun insertAll(cardConfigs: List<CardConfigPo>): LongArray {
        // Room's check that this blocking call is not made inside a suspending transaction. Each
        // public method runs it before touching the database.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val ids = insertionAdapter.insertAndReturnIdsArray(cardConfigs)
            // This is reached only if the insert did not throw. Otherwise endTransaction in the
            // finally block ends the transaction without marking it successful, so nothing is
            // committed.
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }

    override fun replaceAll(cardConfigs: List<CardConfigPo>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // The delete statement comes from a shared holder, and the finally block returns it
            // even when the delete throws.
            val statement = deleteAllStatement.acquire()
            try {
                statement.executeUpdateDelete()
            } finally {
                deleteAllStatement.release(statement)
            }
            // This runs inside the same transaction as the delete, so a failed insert also leaves
            // the old rows in place.
            insertionAdapter.insert(cardConfigs)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun getByType(type: Int): List<CardConfigPo> {
        // The 1 is the number of bind arguments. bindLong's index is 1-based, so index 1 fills the
        // single "?".
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM CardConfig WHERE type = ?", 1)
        statement.bindLong(1, type.toLong())
        return queryConfigs(statement)
    }

    override fun getAll(): List<CardConfigPo> =
        queryConfigs(RoomSQLiteQuery.acquire("SELECT * FROM CardConfig", 0))

    /**
     * COUNT(*) yields one row. The ?: 0 covers a cursor that comes back empty.
     */
    override fun count(): Int = queryInts(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM CardConfig", 0)).firstOrNull() ?: 0

    override fun getTypes(): List<Int> = queryInts(RoomSQLiteQuery.acquire("SELECT type FROM CardConfig", 0))

    private fun queryInts(statement: RoomSQLiteQuery): List<Int> {
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            // Pre-sizes the list to the cursor's row count, so no resizing is needed while filling
            // it.
            val result = ArrayList<Int>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(0))
            }
            return result
        } finally {
            cursor.close()
            // Releasing after close hands the query object back to Room's pool. The finally block
            // makes sure this happens even when a read fails.
            statement.release()
        }
    }

    private fun queryConfigs(statement: RoomSQLiteQuery): List<CardConfigPo> {
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            val result = ArrayList<CardConfigPo>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(cursor.toCardConfigPo())
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    private fun Cursor.toCardConfigPo(): CardConfigPo {
        // Each helper resolves its column by name through getColumnIndexOrThrow, which throws if
        // the table has no such column. bool treats any non-zero value as true. str turns SQL NULL
        // into "", so a NULL groupTitle becomes an empty title.
        fun int(column: String) = getInt(getColumnIndexOrThrow(column))
        fun bool(column: String) = int(column) != 0
        fun str(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) "" else getString(it) }
        // The arguments are positional and must follow CardConfigPo's constructor order.
        // cardMaintain is stored as JSON text and parsed back by CardMaintainVoConverter.
        return CardConfigPo(
            int("groupId"), str("groupTitle"), str("groupIcon"), int("groupOrder"), int("type"), str("name"),
            str("desc"), str("preview"), str("previewSw480"), int("size"), int("orderInGroup"),
            str("packageName"), str("componentName"), int("category"), bool("resizable"), int("minUiEngineVer"),
            bool("supportActiveUpdate"), int("minActiveUpdateInterval"), int("updatePriority"),
            int("maxUpdateFrequency"), int("operatingIcon"), str("settingUrl"), int("displayArea"),
            int("minWidth"), int("minHeight"), str("loadingIcon"), str("loadingBgIcon"), int("reservedFlag"),
            int("defaultSubscribed"), int("childModel"), int("protocol"), str("serviceId"), int("dragonflyType"),
            bool("dragonflySecure"), str("dragonflyService"), str("skeletonPicPath"), str("skeletonDarkPicPath"),
            str("loadFailPicPath"), str("loadFailDp"), int("showTitle"), str("miniAppIcon"), bool("isDarkStyle"),
            bool("showWhenLocked"), str("instantCardUrl"), str("identification"),
            CardMaintainVoConverter.fromJson(str("cardMaintain")), str("darkPreview"), str("materialPreview"),
            str("materialDarkPreview"), str("distributeType"), str("bizPkgName"), str("extras"), int("priority")
        )
    }
}
