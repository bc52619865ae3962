/*
 * Implements the widget configuration DAO by hand with Room's support classes, reading and writing
 * the operation_widget_cloud_config_v2 table. Writes go through statement objects built once in
 * the init block: an insertion adapter using INSERT OR REPLACE, an update adapter keyed on type,
 * and a shared DELETE statement. replaceOperationWidgetConfigs opens one outer transaction around
 * delete-all and insert. The transactions those two methods open themselves nest inside it, so a
 * failure in either rolls back both. getOperationWidgetConfigs maps each row back into an
 * OperationWidgetConfigPO and rebuilds cardMaintain from its stored JSON.
 */
package com.oplus.ums.card.configuration.widget.data

import android.annotation.SuppressLint
import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Room's query and column helpers are restricted APIs, so this lint suppression lets the class
 * call them directly.
 */
@SuppressLint("RestrictedApi")
class OperationWidgetConfigDaoImpl(database: OperationWidgetConfigDatabase) :
    OperationWidgetConfigDao {
    val converter = CardMaintainVoConverter()
    private val database: OperationWidgetConfigDatabase = database
    /**
     * Compiled once by Room and reused. bind is called for each entity in a batch before the
     * statement runs.
     */
    private val insertionAdapter: EntityInsertionAdapter<OperationWidgetConfigPO>
    /**
     * Prepared UPDATE that matches rows by type. It is built here alongside the other statements.
     */
    private val updateAdapterOfOperationWidgetConfig: EntityDeletionOrUpdateAdapter<OperationWidgetConfigPO>
    /**
     * SharedSQLiteStatement compiles the DELETE once and hands the same compiled statement to
     * callers through acquire and release.
     */
    private val deleteAllStatement: SharedSQLiteStatement
    /**
     * Each adapter receives this DAO and the private database property. The qualified this@ form
     * names that property, not the constructor parameter of the same name.
     */
    init {
        insertionAdapter = OperationWidgetConfigInsertAdapter(this, this@OperationWidgetConfigDaoImpl.database)
        updateAdapterOfOperationWidgetConfig =
            OperationWidgetConfigUpdateAdapter(this, this@OperationWidgetConfigDaoImpl.database)
        deleteAllStatement = object : SharedSQLiteStatement(this@OperationWidgetConfigDaoImpl.database) {
            override fun createQuery(): String = "DELETE FROM operation_widget_cloud_config_v2"
        }
    }

    /**
     * Clears and refills the table as one unit. If the insert throws, setTransactionSuccessful is
     * skipped, and endTransaction then rolls back the delete as well, so the old rows survive. On
     * success it returns the insert's row ids.
     */
    override fun replaceOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray {
        database.beginTransaction()
        return try {
            // The delete opens its own transaction, which nests inside this one. Its
            // endTransaction does not commit anything until the outer transaction ends.
            deleteAllOperationWidgetConfigs()
            // The outer transaction is marked successful only after the insert has returned its
            // ids.
            insertOperationWidgetConfigs(cloudConfigs).also {
                database.setTransactionSuccessful()
            }
        } finally {
            // The outer transaction commits or rolls back here, depending on whether success was
            // marked.
            database.endTransaction()
        }
    }

    /**
     * Returns the number of rows deleted. A table of 5 rows gives 5, and an empty table gives 0.
     */
    override fun deleteAllOperationWidgetConfigs(): Int {
        // Room's guard that rejects this blocking call while a suspending Room transaction is
        // open.
        this.database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = deleteAllStatement.acquire()
        try {
            // The transaction is opened only after the statement has been acquired, so the release
            // in the outer finally always pairs with that acquire.
            this.database.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                this.database.setTransactionSuccessful()
                return _result
            } finally {
                this.database.endTransaction()
            }
        } finally {
            // The shared statement goes back for reuse even when the delete throws.
            deleteAllStatement.release(_stmt)
        }
    }

    /**
     * Reads the whole table with no filter or ORDER BY, so the list follows whatever order SQLite
     * returns the rows in. An empty table gives an empty list.
     */
    override fun getOperationWidgetConfigs(): List<OperationWidgetConfigPO> {
        val _sql = "SELECT * FROM operation_widget_cloud_config_v2"
        // Takes a query object with zero bind arguments from Room's pool. The finally block
        // releases it back.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        this.database.assertNotSuspendingTransaction()
        // The false argument tells Room not to copy the cursor into memory. The cursor is read
        // directly and closed in finally.
        val _cursor: Cursor = query(this.database, _statement, false)
        try {
            // Each column index is looked up once before the loop. A missing column throws here,
            // before any row is read.
            val _cursorIndexOfGroupId: Int = getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupTitle")
            val _cursorIndexOfGroupIcon: Int = getColumnIndexOrThrow(_cursor, "groupIcon")
            val _cursorIndexOfGroupOrder: Int = getColumnIndexOrThrow(_cursor, "groupOrder")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfDesc: Int = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
            val _cursorIndexOfPreviewSw480: Int = getColumnIndexOrThrow(_cursor, "previewSw480")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfOrderInGroup: Int = getColumnIndexOrThrow(_cursor, "orderInGroup")
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfComponentName: Int = getColumnIndexOrThrow(_cursor, "componentName")
            val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
            val _cursorIndexOfResizable: Int = getColumnIndexOrThrow(_cursor, "resizable")
            val _cursorIndexOfOperatingIcon: Int = getColumnIndexOrThrow(_cursor, "operatingIcon")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfMinWidth: Int = getColumnIndexOrThrow(_cursor, "minWidth")
            val _cursorIndexOfMinHeight: Int = getColumnIndexOrThrow(_cursor, "minHeight")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfReservedFlag: Int = getColumnIndexOrThrow(_cursor, "reservedFlag")
            val _cursorIndexOfDefaultSubscribed: Int = getColumnIndexOrThrow(_cursor, "defaultSubscribed")
            val _cursorIndexOfProtocol: Int = getColumnIndexOrThrow(_cursor, "protocol")
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfSkeletonPicPath: Int = getColumnIndexOrThrow(_cursor, "skeletonPicPath")
            val _cursorIndexOfSkeletonDarkPicPath: Int = getColumnIndexOrThrow(_cursor, "skeletonDarkPicPath")
            val _cursorIndexOfLoadFailPicPath: Int = getColumnIndexOrThrow(_cursor, "loadFailPicPath")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfShowTitle: Int = getColumnIndexOrThrow(_cursor, "showTitle")
            val _cursorIndexOfExtras: Int = getColumnIndexOrThrow(_cursor, "extras")
            val _cursorIndexOfCardCfgType: Int = getColumnIndexOrThrow(_cursor, "cardCfgType")
            val _cursorIndexOfPreShowPkgName: Int = getColumnIndexOrThrow(_cursor, "preShowPkgName")
            val _cursorIndexOfPreShowPkgMinVersion: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgMinVersion")
            val _cursorIndexOfPriority: Int = getColumnIndexOrThrow(_cursor, "priority")
            val _cursorIndexOfCardMaintain: Int = getColumnIndexOrThrow(_cursor, "cardMaintain")
            // The list is sized to the cursor's row count, so adding rows never grows it.
            val _result: MutableList<OperationWidgetConfigPO> =
                ArrayList<OperationWidgetConfigPO>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: OperationWidgetConfigPO
                val _tmpGroupId: Int
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                val _tmpGroupTitle: String
                _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                val _tmpGroupIcon: String
                _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                val _tmpGroupOrder: Int
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpName: String
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpDesc: String
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpPreview: String
                _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                val _tmpPreviewSw480: String
                _tmpPreviewSw480 = _cursor.getString(_cursorIndexOfPreviewSw480)
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpOrderInGroup: Int
                _tmpOrderInGroup = _cursor.getInt(_cursorIndexOfOrderInGroup)
                val _tmpPackageName: String
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                val _tmpComponentName: String
                _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                val _tmpCategory: Int
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
                val _tmpResizable: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfResizable)
                // Booleans are stored as integers, so any non-zero value reads as true. For
                // example, 1 gives true and 0 gives false, matching the 1/0 the insert adapter
                // writes.
                _tmpResizable = _tmp != 0
                val _tmpOperatingIcon: Int
                _tmpOperatingIcon = _cursor.getInt(_cursorIndexOfOperatingIcon)
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpMinWidth: Int
                _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth)
                val _tmpMinHeight: Int
                _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight)
                val _tmpLoadingIcon: String
                _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                val _tmpLoadingBgIcon: String
                _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                val _tmpReservedFlag: Int
                _tmpReservedFlag = _cursor.getInt(_cursorIndexOfReservedFlag)
                val _tmpDefaultSubscribed: Int
                _tmpDefaultSubscribed = _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                val _tmpProtocol: Int
                _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol)
                val _tmpServiceId: String
                _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                val _tmpSkeletonPicPath: String
                _tmpSkeletonPicPath = _cursor.getString(_cursorIndexOfSkeletonPicPath)
                val _tmpSkeletonDarkPicPath: String
                _tmpSkeletonDarkPicPath = _cursor.getString(_cursorIndexOfSkeletonDarkPicPath)
                val _tmpLoadFailPicPath: String
                _tmpLoadFailPicPath = _cursor.getString(_cursorIndexOfLoadFailPicPath)
                val _tmpLoadFailDp: String
                _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                val _tmpShowTitle: Int
                _tmpShowTitle = _cursor.getInt(_cursorIndexOfShowTitle)
                val _tmpExtras: String
                _tmpExtras = _cursor.getString(_cursorIndexOfExtras)
                val _tmpCardCfgType: Int
                _tmpCardCfgType = _cursor.getInt(_cursorIndexOfCardCfgType)
                val _tmpPreShowPkgName: String
                _tmpPreShowPkgName = _cursor.getString(_cursorIndexOfPreShowPkgName)
                val _tmpPreShowPkgMinVersion: String
                _tmpPreShowPkgMinVersion = _cursor.getString(_cursorIndexOfPreShowPkgMinVersion)
                val _tmpPriority: Int
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority)
                var _tmpCardMaintain: CardMaintainVo?
                val _tmpCardMaintain_tmp: String?
                if (_cursor.isNull(_cursorIndexOfCardMaintain)) {
                    _tmpCardMaintain_tmp = null
                } else {
                    _tmpCardMaintain_tmp = _cursor.getString(_cursorIndexOfCardMaintain)
                }
                _tmpCardMaintain = CardMaintainVoConverter.fromJson(_tmpCardMaintain_tmp)
                // The arguments are positional, so their order must match the
                // OperationWidgetConfigPO constructor parameters exactly.
                _item = OperationWidgetConfigPO(
                    _tmpGroupId, _tmpGroupTitle, _tmpGroupIcon, _tmpGroupOrder,
                    _tmpType, _tmpName, _tmpDesc, _tmpPreview, _tmpPreviewSw480,
                    _tmpSize, _tmpOrderInGroup, _tmpPackageName, _tmpComponentName,
                    _tmpCategory, _tmpResizable, _tmpOperatingIcon, _tmpDisplayArea,
                    _tmpMinWidth, _tmpMinHeight, _tmpLoadingIcon, _tmpLoadingBgIcon,
                    _tmpReservedFlag, _tmpDefaultSubscribed, _tmpProtocol, _tmpServiceId,
                    _tmpSkeletonPicPath, _tmpSkeletonDarkPicPath, _tmpLoadFailPicPath,
                    _tmpLoadFailDp, _tmpShowTitle, _tmpExtras, _tmpCardCfgType,
                    _tmpPreShowPkgName, _tmpPreShowPkgMinVersion, _tmpPriority,
                    _tmpCardMaintain,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed and the query returned to Room's pool even if mapping a row
            // throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts all configs in one transaction, so either every row is written or none is. When
     * called from replaceOperationWidgetConfigs, this transaction nests inside the outer one.
     * Because the statement is INSERT OR REPLACE, a row that conflicts on a key overwrites the
     * existing row instead of failing. The returned array holds one row id per list element, in
     * list order.
     */
    override fun insertOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        return try {
            // setTransactionSuccessful is reached only if every insert returned without throwing.
            insertionAdapter.insertAndReturnIdsArray(cloudConfigs).also {
                database.setTransactionSuccessful()
            }
        } finally {
            database.endTransaction()
        }
    }

}
