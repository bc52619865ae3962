/*
 * Implements LocalAppCardDao on a CardConfigDatabase using Room's runtime helpers: hand-built SQL,
 * cursors, and prepared insert and delete adapters. Each write asserts it is not inside a
 * suspending transaction and runs in its own transaction. The transaction is marked successful
 * only after the statement finishes. The two replace methods open an outer transaction and run the
 * interface's default body inside it. The nested delete and insert then join that transaction and
 * commit or roll back together. Reads acquire a RoomSQLiteQuery and map rows by column index. They
 * close the cursor and release the query in finally, even when mapping throws.
 */
package com.oplus.ums.card.configuration.data

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.Transaction
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import androidx.room.util.getColumnIndex
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Every field is set once in init from the constructor's database and only read afterwards.
 */
class LocalAppCardDaoImpl(
    database: CardConfigDatabase,
) : LocalAppCardDao {
    /**
     * All statements, cursors and transactions in this class go through this one database object.
     */
    private val __db: RoomDatabase

    /**
     * Prepared insert used only by insertAll. Its SQL and conflict handling live in
     * AppLocalCardConfigInsertAdapter.
     */
    private val __insertionAdapterOfAppLocalCardConfig: AppLocalCardConfigInsertAdapter

    /**
     * Reusable statement for deleteAll. It is acquired and released around each call rather than
     * compiled each time.
     */
    private val __deleteAdapterOfAppLocalCardConfig: AppLocalCardConfigDeleteStatement

    /**
     * Both adapters are built from the same database that __db holds, so their work shares the
     * transactions begun here.
     */
    init {
        this.__db = database
        this.__insertionAdapterOfAppLocalCardConfig = AppLocalCardConfigInsertAdapter(database)
        this.__deleteAdapterOfAppLocalCardConfig = AppLocalCardConfigDeleteStatement(database)
    }

    @Transaction
    override fun replaceAll(cardConfigs: List<AppLocalCardConfig>) {
        // begin is called before the try, so endTransaction runs only if a transaction was
        // actually opened.
        __db.beginTransaction()
        try {
            // Calls the interface's default body. Calling replaceAll without the super qualifier
            // would recurse into this override.
            super<LocalAppCardDao>.replaceAll(cardConfigs)
            // Reached only if deleteAll and insertAll both return. An exception skips it, so
            // endTransaction rolls back both steps and the old rows stay in place.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * The SQL is built on every call because the number of placeholders follows the list size. For
     * example, three names give "IN (?,?,?)" with the names bound at indexes 1, 2 and 3. An empty
     * list gets no placeholders and binds nothing.
     */
    public override fun deleteByPackageNames(packageNames: List<String>): Int {
        // Room check that rejects this blocking call while a suspending transaction is active.
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM AppLocalCardConfig WHERE packageName in (")
        appendPlaceholders(_stringBuilder, packageNames.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        // SQLite bind indexes start at 1, not 0.
        var _argIndex: Int = 1
        for (_item: String in packageNames) {
            _stmt.bindString(_argIndex, _item)
            _argIndex++
        }
        __db.beginTransaction()
        try {
            // The count of deleted rows is returned only after the transaction is marked
            // successful. The finally block still ends the transaction.
            val _result: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Returns one Int per row, with duplicates kept. An empty table gives an empty list.
     */
    public override fun getAllTypes(): List<Int> {
        val _sql: String = "SELECT type FROM AppLocalCardConfig"
        // The second argument is 0 because this query binds no arguments.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Presized to the row count, so adding the results never grows the list.
            val _result: MutableList<Int> = ArrayList<Int>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: Int
                // Column 0 is correct because the query selects only the type column.
                _item = _cursor.getInt(0)
                _result.add(_item)
            }
            return _result
        } finally {
            // Runs whether mapping succeeds or throws. The cursor is closed and the query is
            // handed back to Room for reuse.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same wrapping as replaceAll: deleteByPackageNames and insertAll, each with its own
     * transaction, become parts of this one.
     */
    @Transaction
    override fun replaceAllByMap(data: Map<String, List<AppLocalCardConfig>>) {
        __db.beginTransaction()
        try {
            // Calls the interface's default body, which deletes the map's packages and then
            // inserts the flattened values.
            super<LocalAppCardDao>.replaceAllByMap(data)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun getAll(): List<AppLocalCardConfig> {
        val _sql: String = "SELECT * FROM AppLocalCardConfig"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Indexes are looked up by column name once, before the loop, so the mapping does not
            // depend on the table's column order.
            val _cursorIndexOfGroupTitle: Int = getColumnIndex(_cursor, "groupTitle")
            val _cursorIndexOfGroupIcon: Int = getColumnIndex(_cursor, "groupIcon")
            val _cursorIndexOfType: Int = getColumnIndex(_cursor, "type")
            val _cursorIndexOfName: Int = getColumnIndex(_cursor, "name")
            val _cursorIndexOfDesc: Int = getColumnIndex(_cursor, "desc")
            val _cursorIndexOfPreview: Int = getColumnIndex(_cursor, "preview")
            val _cursorIndexOfSize: Int = getColumnIndex(_cursor, "size")
            val _cursorIndexOfPackageName: Int = getColumnIndex(_cursor, "packageName")
            val _cursorIndexOfComponentName: Int = getColumnIndex(_cursor, "componentName")
            val _cursorIndexOfResizable: Int = getColumnIndex(_cursor, "resizable")
            val _cursorIndexOfMinUiEngineVer: Int = getColumnIndex(_cursor, "minUiEngineVer")
            val _cursorIndexOfSettingUrl: Int = getColumnIndex(_cursor, "settingUrl")
            val _cursorIndexOfDisplayArea: Int = getColumnIndex(_cursor, "displayArea")
            val _cursorIndexOfMinWidth: Int = getColumnIndex(_cursor, "minWidth")
            val _cursorIndexOfMinHeight: Int = getColumnIndex(_cursor, "minHeight")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndex(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndex(_cursor, "loadingBgIcon")
            val _cursorIndexOfDependentPackage: Int = getColumnIndex(_cursor, "dependentPackage")
            val _cursorIndexOfPriority: Int = getColumnIndex(_cursor, "priority")
            val _cursorIndexOfProtocol: Int = getColumnIndex(_cursor, "protocol")
            val _cursorIndexOfDragonflyType: Int = getColumnIndex(_cursor, "dragonflyType")
            val _cursorIndexOfDragonflySecure: Int = getColumnIndex(_cursor, "dragonflySecure")
            val _cursorIndexOfDragonflyService: Int = getColumnIndex(_cursor, "dragonflyService")
            val _cursorIndexOfMiniAppIcon: Int = getColumnIndex(_cursor, "miniAppIcon")
            val _cursorIndexOfIsDarkStyle: Int = getColumnIndex(_cursor, "isDarkStyle")
            val _cursorIndexOfShowWhenLocked: Int = getColumnIndex(_cursor, "showWhenLocked")
            val _cursorIndexOfReplacedByMiniApp: Int = getColumnIndex(_cursor, "replacedByMiniApp")
            val _cursorIndexOfMinColorOSVer: Int = getColumnIndex(_cursor, "minColorOSVer")
            val _cursorIndexOfConfidential: Int = getColumnIndex(_cursor, "confidential")
            val _cursorIndexOfUpdateTime: Int = getColumnIndex(_cursor, "updateTime")
            val _cursorIndexOfVersionCode: Int = getColumnIndex(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndex(_cursor, "versionName")
            val _result: MutableList<AppLocalCardConfig> = ArrayList<AppLocalCardConfig>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: AppLocalCardConfig
                val _tmpGroupTitle: String?
                _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                val _tmpGroupIcon: String
                // groupIcon, name, packageName and componentName are read into non-null locals, so
                // every row is expected to hold a value in those columns.
                _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpName: String
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpDesc: String?
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpPreview: String?
                _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpPackageName: String
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                val _tmpComponentName: String
                _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                val _tmpResizable: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfResizable)
                // SQLite stores booleans as integers, and any nonzero value counts as true. For
                // example, 1 gives true and 0 gives false. The same rule holds for every Boolean
                // column below.
                _tmpResizable = _tmp != 0
                val _tmpMinUiEngineVer: Int
                _tmpMinUiEngineVer = _cursor.getInt(_cursorIndexOfMinUiEngineVer)
                val _tmpSettingUrl: String?
                _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpMinWidth: Int
                _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth)
                val _tmpMinHeight: Int
                _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight)
                val _tmpLoadingIcon: String?
                _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                val _tmpLoadingBgIcon: String?
                _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                val _tmpDependentPackage: String?
                _tmpDependentPackage = _cursor.getString(_cursorIndexOfDependentPackage)
                val _tmpPriority: Int
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority)
                val _tmpProtocol: Int
                _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol)
                val _tmpDragonflyType: Int
                _tmpDragonflyType = _cursor.getInt(_cursorIndexOfDragonflyType)
                val _tmpDragonflySecure: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfDragonflySecure)
                _tmpDragonflySecure = _tmp_1 != 0
                val _tmpDragonflyService: String?
                _tmpDragonflyService = _cursor.getString(_cursorIndexOfDragonflyService)
                val _tmpMiniAppIcon: String?
                _tmpMiniAppIcon = _cursor.getString(_cursorIndexOfMiniAppIcon)
                val _tmpIsDarkStyle: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDarkStyle)
                _tmpIsDarkStyle = _tmp_2 != 0
                val _tmpShowWhenLocked: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowWhenLocked)
                _tmpShowWhenLocked = _tmp_3 != 0
                val _tmpReplacedByMiniApp: Boolean
                val _tmp_4: Int
                _tmp_4 = _cursor.getInt(_cursorIndexOfReplacedByMiniApp)
                _tmpReplacedByMiniApp = _tmp_4 != 0
                val _tmpMinColorOSVer: Int
                _tmpMinColorOSVer = _cursor.getInt(_cursorIndexOfMinColorOSVer)
                val _tmpConfidential: Boolean
                val _tmp_5: Int
                _tmp_5 = _cursor.getInt(_cursorIndexOfConfidential)
                _tmpConfidential = _tmp_5 != 0
                val _tmpUpdateTime: Long
                // updateTime and versionCode are read as Long, so values beyond the Int range keep
                // their full width.
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpVersionCode: Long
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String?
                _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName)
                // Arguments are positional and must follow AppLocalCardConfig's constructor order.
                // A new column needs an index lookup, a read and an argument here, all in matching
                // places.
                _item = AppLocalCardConfig(_tmpGroupTitle,_tmpGroupIcon,_tmpType,_tmpName,_tmpDesc,_tmpPreview,_tmpSize,_tmpPackageName,_tmpComponentName,_tmpResizable,_tmpMinUiEngineVer,_tmpSettingUrl,_tmpDisplayArea,_tmpMinWidth,_tmpMinHeight,_tmpLoadingIcon,_tmpLoadingBgIcon,_tmpDependentPackage,_tmpPriority,_tmpProtocol,_tmpDragonflyType,_tmpDragonflySecure,_tmpDragonflyService,_tmpMiniAppIcon,_tmpIsDarkStyle,_tmpShowWhenLocked,_tmpReplacedByMiniApp,_tmpMinColorOSVer,_tmpConfidential,_tmpUpdateTime,_tmpVersionCode,_tmpVersionName)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The whole list is inserted in one transaction, so a failure on any item leaves none of them
     * stored. Called from a replace method, this transaction nests inside the outer one.
     */
    public override fun insertAll(list: List<AppLocalCardConfig>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertionAdapterOfAppLocalCardConfig.insert(list)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun deleteAll(): Int {
        __db.assertNotSuspendingTransaction()
        // Taken from the shared delete statement. The outer finally gives it back even if
        // execution throws.
        val _stmt: SupportSQLiteStatement = __deleteAdapterOfAppLocalCardConfig.acquire()
        try {
            __db.beginTransaction()
            try {
                // Returns the number of rows removed, which is 0 for an empty table.
                val _result: Int = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            __deleteAdapterOfAppLocalCardConfig.release(_stmt)
        }
    }
}
