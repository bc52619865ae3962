/*
 * Room data access for the SeedlingLocalCardConfig table. It inserts configs through a shared
 * insert adapter, reads rows back into SeedlingLocalCardConfig objects, and runs a shared
 * update-or-delete statement whose affected row count it returns. insertAll chains that statement
 * and the insert inside one outer transaction. Because the inner methods open their own
 * transactions nested in it, a failure in either step rolls back both. Each query method acquires
 * a pooled RoomSQLiteQuery, reads the cursor to the end, then closes the cursor and releases the
 * query in a finally block, so results are complete lists and no cursor outlives the call.
 */
package com.oplus.ums.card.configuration.data

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalId
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.ArrayList
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Implements SeedlingCardConfigDao against the given database; the adapter and statement below are
 * created once per instance and reused across calls.
 */
class LocalCardConfigDaoImpl(val database: CardConfigDatabase) : SeedlingCardConfigDao {
    /**
     * Prepares and binds the insert statement for each SeedlingLocalCardConfig handed to
     * replaceAll.
     */
    val insertAdapter = SeedlingLocalCardConfigInsertAdapter(database)
    /**
     * Backs count(); each acquire must be paired with a release so the cached statement can be
     * reused by the next call.
     */
    val clearStatement = SeedlingLocalCardConfigDeleteStatement(database)

    /**
     * count() runs before replaceAll, so its statement sees the table as it was before the new
     * rows are added, and both steps commit or roll back together.
     */
    override fun insertAll(cardConfigs: List<SeedlingLocalCardConfig>) {
        // The outer transaction wraps the two nested ones; on Android, an inner transaction that
        // ends without being marked successful makes the whole outer transaction roll back.
        database.beginTransaction()
        try {
            // The returned row count is ignored here; only the statement's effect on the table is
            // wanted.
            count()
            replaceAll(cardConfigs)
            // Reached only when both calls return without throwing; an exception skips it, and
            // endTransaction then rolls everything back.
            database.setTransactionSuccessful()
        } finally {
            // Runs in every case, so the transaction is closed even when the insert or the count
            // statement throws.
            database.endTransaction()
        }
    }

    /**
     * Inserts every item of the list in one transaction; how a clash with an existing row is
     * handled is decided by the insert adapter's SQL.
     */
    override fun replaceAll(list: List<SeedlingLocalCardConfig>) {
        // Room's check that this blocking call is not made inside a suspending transaction; it
        // throws IllegalStateException in that case.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(list)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns every row, with no ORDER BY, so the list follows whatever order SQLite yields; an
     * empty table gives an empty list.
     */
    override fun getAll(): List<SeedlingLocalCardConfig> {
        val _sql: String = "SELECT * FROM SeedlingLocalCardConfig"
        // Acquired with 0 arguments because the query has no placeholders; the object comes from
        // Room's shared pool and goes back there through release in the finally block.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        // With false as the third argument, Room returns the cursor as is instead of copying it;
        // column indices are then resolved by name before the loop.
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Each lookup throws IllegalArgumentException if the column is missing from the
            // result, so a table lacking any of these 20 columns fails before any row is read.
            val _cursorIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupTitle")
            val _cursorIndexOfGroupIcon: Int = getColumnIndexOrThrow(_cursor, "groupIcon")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfDesc: Int = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfComponentName: Int = getColumnIndexOrThrow(_cursor, "componentName")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfSupportActiveUpdate: Int =
                getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval: Int =
                getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfLoadFailImage: Int = getColumnIndexOrThrow(_cursor, "loadFailImage")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfSkeletonDarkImage: Int =
                getColumnIndexOrThrow(_cursor, "skeletonDarkImage")
            val _cursorIndexOfSkeletonImage: Int = getColumnIndexOrThrow(_cursor, "skeletonImage")
            val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfDarkPreview: Int = getColumnIndexOrThrow(_cursor, "darkPreview")
            // Presized with the cursor's row count so the list does not grow while rows are added.
            val _result: MutableList<SeedlingLocalCardConfig> =
                ArrayList(_cursor.getCount())
            // The cursor starts before the first row, so each pass of moveToNext reads exactly one
            // row, and the loop ends after the last one.
            while (_cursor.moveToNext()) {
                val _item: SeedlingLocalCardConfig
                val _tmpGroupTitle: String?
                _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                val _tmpGroupIcon: String?
                _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                val _tmpName: String?
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpDesc: String?
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpPreview: String?
                _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpPackageName: String?
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                val _tmpComponentName: String?
                _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpLoadingIcon: String?
                _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                val _tmpLoadingBgIcon: String?
                _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                val _tmpSupportActiveUpdate: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                // supportActiveUpdate is stored as an integer, and any nonzero value reads as
                // true; for example, 2 becomes true and 0 becomes false.
                _tmpSupportActiveUpdate = _tmp != 0
                val _tmpMinActiveUpdateInterval: Int
                _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                val _tmpServiceId: String?
                _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                val _tmpLoadFailImage: String?
                _tmpLoadFailImage = _cursor.getString(_cursorIndexOfLoadFailImage)
                val _tmpLoadFailDp: String?
                _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                val _tmpSkeletonDarkImage: String?
                _tmpSkeletonDarkImage = _cursor.getString(_cursorIndexOfSkeletonDarkImage)
                val _tmpSkeletonImage: String?
                _tmpSkeletonImage = _cursor.getString(_cursorIndexOfSkeletonImage)
                val _tmpSettingUrl: String?
                _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                val _tmpDarkPreview: String?
                _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                // Arguments are positional and must follow the constructor's parameter order; two
                // adjacent String values in the wrong place would still compile but swap fields.
                _item = SeedlingLocalCardConfig(_tmpGroupTitle, _tmpGroupIcon, _tmpName, _tmpDesc,
                    _tmpPreview, _tmpSize, _tmpPackageName, _tmpComponentName, _tmpDisplayArea,
                    _tmpLoadingIcon, _tmpLoadingBgIcon, _tmpSupportActiveUpdate,
                    _tmpMinActiveUpdateInterval, _tmpServiceId, _tmpLoadFailImage, _tmpLoadFailDp,
                    _tmpSkeletonDarkImage, _tmpSkeletonImage, _tmpSettingUrl, _tmpDarkPreview)
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed and the query released even if a lookup or read throws; the
            // released query must not be touched afterwards, because the pool may hand it to
            // another caller.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Uses the same row mapping as getAll, limited to rows whose serviceId column equals the given
     * value.
     */
    override fun getByPackage(serviceId: String): List<SeedlingLocalCardConfig> {
        // SQLite matches table names without regard to case, so the lowercase name reaches the
        // same table as getAll.
        val _sql: String = "SELECT * FROM seedlinglocalcardconfig WHERE serviceId = ?"
        // One slot is reserved because the SQL has one placeholder, and bindString fills slot 1
        // with the value.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindString(_argIndex, serviceId)
        database.assertNotSuspendingTransaction()
        // The WHERE clause uses =, so only exact matches are returned; a value with no match gives
        // an empty list.
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupTitle")
            val _cursorIndexOfGroupIcon: Int = getColumnIndexOrThrow(_cursor, "groupIcon")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfDesc: Int = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfComponentName: Int = getColumnIndexOrThrow(_cursor, "componentName")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfSupportActiveUpdate: Int =
                getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval: Int =
                getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfLoadFailImage: Int = getColumnIndexOrThrow(_cursor, "loadFailImage")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfSkeletonDarkImage: Int =
                getColumnIndexOrThrow(_cursor, "skeletonDarkImage")
            val _cursorIndexOfSkeletonImage: Int = getColumnIndexOrThrow(_cursor, "skeletonImage")
            val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfDarkPreview: Int = getColumnIndexOrThrow(_cursor, "darkPreview")
            val _result: MutableList<SeedlingLocalCardConfig> =
                ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SeedlingLocalCardConfig
                val _tmpGroupTitle: String?
                _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                val _tmpGroupIcon: String?
                _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                val _tmpName: String?
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpDesc: String?
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpPreview: String?
                _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpPackageName: String?
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                val _tmpComponentName: String?
                _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpLoadingIcon: String?
                _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                val _tmpLoadingBgIcon: String?
                _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                val _tmpSupportActiveUpdate: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                _tmpSupportActiveUpdate = _tmp != 0
                val _tmpMinActiveUpdateInterval: Int
                _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                val _tmpServiceId: String?
                _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                val _tmpLoadFailImage: String?
                _tmpLoadFailImage = _cursor.getString(_cursorIndexOfLoadFailImage)
                val _tmpLoadFailDp: String?
                _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                val _tmpSkeletonDarkImage: String?
                _tmpSkeletonDarkImage = _cursor.getString(_cursorIndexOfSkeletonDarkImage)
                val _tmpSkeletonImage: String?
                _tmpSkeletonImage = _cursor.getString(_cursorIndexOfSkeletonImage)
                val _tmpSettingUrl: String?
                _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                val _tmpDarkPreview: String?
                _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                _item = SeedlingLocalCardConfig(_tmpGroupTitle, _tmpGroupIcon, _tmpName, _tmpDesc,
                    _tmpPreview, _tmpSize, _tmpPackageName, _tmpComponentName, _tmpDisplayArea,
                    _tmpLoadingIcon, _tmpLoadingBgIcon, _tmpSupportActiveUpdate,
                    _tmpMinActiveUpdateInterval, _tmpServiceId, _tmpLoadFailImage, _tmpLoadFailDp,
                    _tmpSkeletonDarkImage, _tmpSkeletonImage, _tmpSettingUrl, _tmpDarkPreview)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads only serviceId and size for every row, a lighter query than getAll when just these two
     * values are needed.
     */
    override fun getCategories(): List<SeedlingLocalId> {
        val _sql: String = "SELECT serviceId, size FROM SeedlingLocalCardConfig"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Columns are read by position, 0 for serviceId and 1 for size, following the SELECT
            // list; reordering that list would swap them.
            val _result: MutableList<SeedlingLocalId> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SeedlingLocalId
                val _tmpServiceId: String?
                _tmpServiceId = _cursor.getString(0)
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(1)
                // Duplicate serviceId and size pairs are kept, one SeedlingLocalId per row.
                _item = SeedlingLocalId(_tmpServiceId, _tmpSize)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    // Runs the shared clear statement and returns the number of rows it removed
    override fun count(): Int {
        // The check comes before acquire, so a failing check leaves the shared statement
        // unacquired.
        database.assertNotSuspendingTransaction()
        // acquire hands out the cached compiled statement, and the outer finally returns it even
        // if the transaction code throws.
        val _stmt: SupportSQLiteStatement = clearStatement.acquire()
        try {
            // Opens its own transaction, which nests inside insertAll's when called from there and
            // stands alone otherwise.
            database.beginTransaction()
            try {
                // executeUpdateDelete returns how many rows the statement changed, or 0 when none
                // qualified.
                val _result: Int = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                // The return happens inside try, so the finally blocks end the transaction and
                // release the statement before the value reaches the caller.
                return _result
            } finally {
                database.endTransaction()
            }
        } finally {
            clearStatement.release(_stmt)
        }
    }
}
