/*
 * Reads and rewrites stored card configuration through hand-written Room SQL. Three list readers
 * select every column of CloudCardConfig and build one RawCardConfigPO per row. Small scalar
 * readers return the type column, the row count, or a version string from data_version. replaceAll
 * clears the card table and writes new cards and versions inside one outer transaction, so the
 * nested helper transactions commit or roll back together. Each reader borrows a pooled
 * RoomSQLiteQuery, and once its cursor is open a finally block closes the cursor and releases the
 * query. The insert adapters and the prepared delete statement are built once in init and shared
 * by every later call on the same instance.
 */
package com.oplus.ums.card.configuration.data

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.card.configuration.data.convert.AppVersionListConverter
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.convert.DataConvertHelper
import com.oplus.ums.card.configuration.data.entity.AppLimitVO
import com.oplus.ums.card.configuration.data.entity.DataVersion
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * RawCardConfigDao implementation tied to a single CardConfigDatabase. The constructor parameter
 * is kept as a plain RoomDatabase, and init hands that same database object to every helper it
 * builds, so all queries and writes from one instance go to one database.
 */
class CardConfigDaoImpl2(
    __db: CardConfigDatabase
) : RawCardConfigDao {

    /**
     * Every query, transaction call and assertion in the class goes through this reference.
     * Because it is a val set once, the DAO cannot be pointed at another database after it is
     * constructed.
     */
    private val __db: RoomDatabase = __db

    /**
     * Row writer for RawCardConfigPO. Only insertCardConfigs uses it: that method passes it the
     * whole list and returns the LongArray it produces without changing it.
     */
    private val __insertAdapterOfRawCardConfigPO: RawCardConfigInsertAdapter

    /**
     * Row writer for DataVersion records. Its only user is insertDataVersionAll, which passes the
     * list through and returns the adapter's LongArray as is.
     */
    private val __insertAdapterOfDataVersion: DataVersionInsertAdapter

    /**
     * Prepared statement that deleteAllCardConfigs runs with executeUpdateDelete. Each call
     * borrows it with acquire and hands it back with release in finally, so one object serves
     * every delete made on this instance.
     */
    private val __preparedStmtOfDeleteAllCardConfigs: CloudCardConfigDeleteStatement

    /**
     * Holds a reference to the AppVersionListConverter object itself, not a new instance. All
     * three list readers call its stringToList to turn the stored appVersionLimitList text into
     * the List<String>? that each record receives.
     */
    private val __appVersionListConverter = AppVersionListConverter

    private val __appLimitConverter: DataConvertHelper

    private val __cardMaintainVoConverter: CardMaintainVoConverter

    /**
     * Runs once per instance. Inside init, __db resolves to the constructor parameter, so each
     * helper is built with the CardConfigDatabase passed in and is then reused by every method
     * call.
     */
    init {
        // The card-row writer is built with both this DAO and the database. The data_version
        // writer on the next line is built with the database only.
        this.__insertAdapterOfRawCardConfigPO = RawCardConfigInsertAdapter(this, __db)
        this.__insertAdapterOfDataVersion = DataVersionInsertAdapter(__db)
        CloudCardConfigDeleteAdapter(__db)
        CloudCardConfigUpdateAdapter(this, __db)
        // The delete statement is created a single time here and is never recreated.
        // deleteAllCardConfigs must pair every acquire with a release so the statement can be used
        // again.
        this.__preparedStmtOfDeleteAllCardConfigs = CloudCardConfigDeleteStatement(__db)
        this.__appLimitConverter = DataConvertHelper()
        this.__cardMaintainVoConverter = CardMaintainVoConverter()
    }

    /**
     * Returns every CloudCardConfig row whose type column equals the argument, mapped column by
     * column into RawCardConfigPO in cursor order. For example, getByPriority(3) binds 3L, and
     * every record returned has type 3. If nothing matches, the result is an empty list. A row
     * that has NULL in any text column unwrapped with !! makes the whole call throw; that row is
     * not skipped.
     */
    override fun getByPriority(priority: Int): List<RawCardConfigPO> {
        // The single placeholder is compared with the type column. The priority column is only
        // read back into the record and is never used in the filter.
        val _sql: String = "SELECT * FROM CloudCardConfig WHERE type = ?"
        // Borrows a pooled query object sized for one bound argument. The release in finally gives
        // it back to Room's pool, so every acquire here must reach that release.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        // Room bind positions start at 1, so the first and only placeholder is slot 1.
        var _argIndex: Int = 1
        // The Int argument is widened to Long because SQLite integer binding takes a long. Every
        // Int value fits, so the number is unchanged: 3 is bound as 3L.
        _statement.bindLong(_argIndex, priority.toLong())
        // Throws if the calling thread is inside a suspending Room transaction. This blocking read
        // is meant to run outside coroutine transactions, and the check happens before any
        // database work.
        __db.assertNotSuspendingTransaction()
        // Passing false tells Room to return the database cursor directly instead of copying it
        // first. No cancellation signal is given, so the query runs to completion.
        val _cursor: Cursor = query(__db, _statement, false)
        // Column lookup, row mapping and list building all sit inside this try. A missing column
        // or a null unwrap still reaches finally, which closes the cursor and releases the query.
        try {
            // Positions are looked up by column name once, before the loop. The result therefore
            // depends only on the names in the table, not on their order in SELECT *. A name that
            // is absent makes getColumnIndexOrThrow throw, and the whole query fails.
            val _cursorIndexOfGroupId: Int = getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupTitle")
            val _cursorIndexOfGroupIcon: Int = getColumnIndexOrThrow(_cursor, "groupIcon")
            val _cursorIndexOfGroupOrder: Int = getColumnIndexOrThrow(_cursor, "groupOrder")
            // The same type column that the WHERE clause tests is also read into each record.
            // Every record from this method therefore carries the value that was bound.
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
            val _cursorIndexOfMinUiEngineVer: Int = getColumnIndexOrThrow(_cursor, "minUiEngineVer")
            val _cursorIndexOfSupportActiveUpdate: Int =
                getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval: Int =
                getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfUpdatePriority: Int = getColumnIndexOrThrow(_cursor, "updatePriority")
            val _cursorIndexOfMaxUpdateFrequency: Int = getColumnIndexOrThrow(_cursor,
                "maxUpdateFrequency")
            val _cursorIndexOfOperatingIcon: Int = getColumnIndexOrThrow(_cursor, "operatingIcon")
            val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfMinWidth: Int = getColumnIndexOrThrow(_cursor, "minWidth")
            val _cursorIndexOfMinHeight: Int = getColumnIndexOrThrow(_cursor, "minHeight")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfReservedFlag: Int = getColumnIndexOrThrow(_cursor, "reservedFlag")
            val _cursorIndexOfDefaultSubscribed: Int =
                getColumnIndexOrThrow(_cursor, "defaultSubscribed")
            val _cursorIndexOfProtocol: Int = getColumnIndexOrThrow(_cursor, "protocol")
            val _cursorIndexOfDragonflyType: Int = getColumnIndexOrThrow(_cursor, "dragonflyType")
            val _cursorIndexOfDragonflySecure: Int = getColumnIndexOrThrow(_cursor,
                "dragonflySecure")
            val _cursorIndexOfDragonflyService: Int = getColumnIndexOrThrow(_cursor,
                "dragonflyService")
            val _cursorIndexOfInstantCardUrl: Int = getColumnIndexOrThrow(_cursor, "instantCardUrl")
            val _cursorIndexOfInstantId: Int = getColumnIndexOrThrow(_cursor, "instantId")
            val _cursorIndexOfInstantUrl: Int = getColumnIndexOrThrow(_cursor, "instantUrl")
            val _cursorIndexOfInstantAccountBindUrl: Int =
                getColumnIndexOrThrow(_cursor, "instantAccountBindUrl")
            val _cursorIndexOfInstantProviderId: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderId")
            val _cursorIndexOfInstantProviderName: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderName")
            val _cursorIndexOfChildModel: Int = getColumnIndexOrThrow(_cursor, "childModel")
            val _cursorIndexOfInstantMinEngineVer: Int =
                getColumnIndexOrThrow(_cursor, "instantMinEngineVer")
            // The priority column's index is resolved here so its value can be copied into the
            // record. It has no effect on which rows are selected.
            val _cursorIndexOfPriority: Int = getColumnIndexOrThrow(_cursor, "priority")
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfAppVersionLimitOperation: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitOperation")
            // The list column is stored as text, so only its index is resolved here. Conversion to
            // a list happens per row inside the loop.
            val _cursorIndexOfAppVersionLimitList: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitList")
            val _cursorIndexOfSkeletonPicPath: Int = getColumnIndexOrThrow(_cursor,
                "skeletonPicPath")
            val _cursorIndexOfSkeletonDarkPicPath: Int =
                getColumnIndexOrThrow(_cursor, "skeletonDarkPicPath")
            val _cursorIndexOfLoadFailPicPath: Int = getColumnIndexOrThrow(_cursor,
                "loadFailPicPath")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfShowTitle: Int = getColumnIndexOrThrow(_cursor, "showTitle")
            val _cursorIndexOfMiniAppIcon: Int = getColumnIndexOrThrow(_cursor, "miniAppIcon")
            val _cursorIndexOfIsDarkStyle: Int = getColumnIndexOrThrow(_cursor, "isDarkStyle")
            val _cursorIndexOfShowWhenLocked: Int = getColumnIndexOrThrow(_cursor,
                "showWhenLocked")
            val _cursorIndexOfIdentification: Int = getColumnIndexOrThrow(_cursor, "identification")
            // appLimit and cardMaintain hold serialized text. Each row parses them after reading,
            // instead of passing the raw strings into the record.
            val _cursorIndexOfAppLimit: Int = getColumnIndexOrThrow(_cursor, "appLimit")
            val _cursorIndexOfCardMaintain: Int = getColumnIndexOrThrow(_cursor, "cardMaintain")
            val _cursorIndexOfDarkPreview: Int = getColumnIndexOrThrow(_cursor, "darkPreview")
            val _cursorIndexOfMaterialPreview: Int = getColumnIndexOrThrow(_cursor,
                "materialPreview")
            val _cursorIndexOfMaterialDarkPreview: Int =
                getColumnIndexOrThrow(_cursor, "materialDarkPreview")
            val _cursorIndexOfDistributeType: Int = getColumnIndexOrThrow(_cursor, "distributeType")
            val _cursorIndexOfBizPkgName: Int = getColumnIndexOrThrow(_cursor, "bizPkgName")
            val _cursorIndexOfExtras: Int = getColumnIndexOrThrow(_cursor, "extras")
            val _cursorIndexOfCardCfgType: Int = getColumnIndexOrThrow(_cursor, "cardCfgType")
            val _cursorIndexOfPreShowPkgName: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgName")
            val _cursorIndexOfPreShowPkgMinVersion: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgMinVersion")
            // Sizes the list to the cursor's row count up front, so adding rows never has to grow
            // it. With zero rows, an empty list is built and returned.
            val _result: MutableList<RawCardConfigPO> = ArrayList<RawCardConfigPO>(_cursor.getCount())
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            // When the result is empty, the loop body never runs.
            while (_cursor.moveToNext()) {
                val _item: RawCardConfigPO
                val _tmpGroupId: Int
                // Int columns are read without an isNull check. Only the String columns below test
                // for SQL NULL before reading.
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                // The pattern for each text column: SQL NULL becomes a Kotlin null, and anything
                // else becomes the stored string. The null is not rejected here; rejection happens
                // at the !! in the constructor call.
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                val _tmpGroupIcon: String?
                if (_cursor.isNull(_cursorIndexOfGroupIcon)) {
                    _tmpGroupIcon = null
                } else {
                    _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                }
                val _tmpGroupOrder: Int
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
                val _tmpType: Int
                // type is read as a plain Int. Because of the WHERE clause, for these rows it
                // always equals the priority argument.
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpDesc: String?
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                }
                val _tmpPreview: String?
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                }
                val _tmpPreviewSw480: String?
                if (_cursor.isNull(_cursorIndexOfPreviewSw480)) {
                    _tmpPreviewSw480 = null
                } else {
                    _tmpPreviewSw480 = _cursor.getString(_cursorIndexOfPreviewSw480)
                }
                // size, orderInGroup and the other numeric fields are copied straight from the
                // column with no range check, so any stored integer reaches the record unchanged.
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpOrderInGroup: Int
                _tmpOrderInGroup = _cursor.getInt(_cursorIndexOfOrderInGroup)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpComponentName: String?
                if (_cursor.isNull(_cursorIndexOfComponentName)) {
                    _tmpComponentName = null
                } else {
                    _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                }
                val _tmpCategory: Int
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
                // Boolean fields are stored as integers and decoded with != 0. A stored 0 gives
                // false, and 1, 2 or -1 all give true.
                val _tmpResizable: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfResizable)
                // Only exactly zero is false. Any other integer written to resizable reads back as
                // true.
                _tmpResizable = _tmp != 0
                val _tmpMinUiEngineVer: Int
                _tmpMinUiEngineVer = _cursor.getInt(_cursorIndexOfMinUiEngineVer)
                // supportActiveUpdate follows the same zero/non-zero rule. The numbered _tmp_N
                // names only keep each raw integer in its own variable.
                val _tmpSupportActiveUpdate: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                _tmpSupportActiveUpdate = _tmp_1 != 0
                val _tmpMinActiveUpdateInterval: Int
                _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                val _tmpUpdatePriority: Int
                _tmpUpdatePriority = _cursor.getInt(_cursorIndexOfUpdatePriority)
                val _tmpMaxUpdateFrequency: Int
                _tmpMaxUpdateFrequency = _cursor.getInt(_cursorIndexOfMaxUpdateFrequency)
                val _tmpOperatingIcon: Int
                _tmpOperatingIcon = _cursor.getInt(_cursorIndexOfOperatingIcon)
                val _tmpSettingUrl: String?
                if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
                    _tmpSettingUrl = null
                } else {
                    _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                }
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpMinWidth: Int
                _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth)
                val _tmpMinHeight: Int
                _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight)
                val _tmpLoadingIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingIcon)) {
                    _tmpLoadingIcon = null
                } else {
                    _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                }
                val _tmpLoadingBgIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingBgIcon)) {
                    _tmpLoadingBgIcon = null
                } else {
                    _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                }
                val _tmpReservedFlag: Int
                _tmpReservedFlag = _cursor.getInt(_cursorIndexOfReservedFlag)
                val _tmpDefaultSubscribed: Int
                _tmpDefaultSubscribed = _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                val _tmpProtocol: Int
                _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol)
                val _tmpDragonflyType: Int
                _tmpDragonflyType = _cursor.getInt(_cursorIndexOfDragonflyType)
                // dragonflySecure is one of five fields decoded as Boolean in this loop. The
                // others are resizable, supportActiveUpdate, isDarkStyle and showWhenLocked. Every
                // other integer column stays an Int.
                val _tmpDragonflySecure: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfDragonflySecure)
                _tmpDragonflySecure = _tmp_2 != 0
                val _tmpDragonflyService: String?
                if (_cursor.isNull(_cursorIndexOfDragonflyService)) {
                    _tmpDragonflyService = null
                } else {
                    _tmpDragonflyService = _cursor.getString(_cursorIndexOfDragonflyService)
                }
                val _tmpInstantCardUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantCardUrl)) {
                    _tmpInstantCardUrl = null
                } else {
                    _tmpInstantCardUrl = _cursor.getString(_cursorIndexOfInstantCardUrl)
                }
                val _tmpInstantId: Int
                _tmpInstantId = _cursor.getInt(_cursorIndexOfInstantId)
                val _tmpInstantUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantUrl)) {
                    _tmpInstantUrl = null
                } else {
                    _tmpInstantUrl = _cursor.getString(_cursorIndexOfInstantUrl)
                }
                val _tmpInstantAccountBindUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantAccountBindUrl)) {
                    _tmpInstantAccountBindUrl = null
                } else {
                    _tmpInstantAccountBindUrl = _cursor.getString(_cursorIndexOfInstantAccountBindUrl)
                }
                val _tmpInstantProviderId: Int
                _tmpInstantProviderId = _cursor.getInt(_cursorIndexOfInstantProviderId)
                val _tmpInstantProviderName: String?
                if (_cursor.isNull(_cursorIndexOfInstantProviderName)) {
                    _tmpInstantProviderName = null
                } else {
                    _tmpInstantProviderName = _cursor.getString(_cursorIndexOfInstantProviderName)
                }
                val _tmpChildModel: Int
                _tmpChildModel = _cursor.getInt(_cursorIndexOfChildModel)
                val _tmpInstantMinEngineVer: Int
                _tmpInstantMinEngineVer = _cursor.getInt(_cursorIndexOfInstantMinEngineVer)
                val _tmpPriority: Int
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority)
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpAppVersionLimitOperation: Int
                _tmpAppVersionLimitOperation = _cursor.getInt(_cursorIndexOfAppVersionLimitOperation)
                // appVersionLimitList is first read as nullable text, like the plain string
                // columns. Unlike them, it is never passed to the constructor directly.
                val _tmpAppVersionLimitList: String?
                if (_cursor.isNull(_cursorIndexOfAppVersionLimitList)) {
                    _tmpAppVersionLimitList = null
                } else {
                    _tmpAppVersionLimitList = _cursor.getString(_cursorIndexOfAppVersionLimitList)
                }
                // The converter receives the text even when it is null. Whatever it returns is
                // passed into the record without !!, so this column alone never triggers the null
                // check at construction.
                val _tmpAppVersionLimitList_1: List<String>? =
                    __appVersionListConverter.stringToList(_tmpAppVersionLimitList)
                val _tmpSkeletonPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonPicPath)) {
                    _tmpSkeletonPicPath = null
                } else {
                    _tmpSkeletonPicPath = _cursor.getString(_cursorIndexOfSkeletonPicPath)
                }
                val _tmpSkeletonDarkPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonDarkPicPath)) {
                    _tmpSkeletonDarkPicPath = null
                } else {
                    _tmpSkeletonDarkPicPath = _cursor.getString(_cursorIndexOfSkeletonDarkPicPath)
                }
                val _tmpLoadFailPicPath: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailPicPath)) {
                    _tmpLoadFailPicPath = null
                } else {
                    _tmpLoadFailPicPath = _cursor.getString(_cursorIndexOfLoadFailPicPath)
                }
                val _tmpLoadFailDp: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailDp)) {
                    _tmpLoadFailDp = null
                } else {
                    _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                }
                // showTitle is kept as a raw Int rather than decoded to Boolean, so values such as
                // 0, 1 or 2 reach the record unchanged.
                val _tmpShowTitle: Int
                _tmpShowTitle = _cursor.getInt(_cursorIndexOfShowTitle)
                val _tmpMiniAppIcon: String?
                if (_cursor.isNull(_cursorIndexOfMiniAppIcon)) {
                    _tmpMiniAppIcon = null
                } else {
                    _tmpMiniAppIcon = _cursor.getString(_cursorIndexOfMiniAppIcon)
                }
                // isDarkStyle and showWhenLocked are each decoded from their own integer column
                // with the non-zero rule. A stored 1 gives true and a stored 0 gives false.
                val _tmpIsDarkStyle: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDarkStyle)
                _tmpIsDarkStyle = _tmp_3 != 0
                val _tmpShowWhenLocked: Boolean
                val _tmp_4: Int
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowWhenLocked)
                _tmpShowWhenLocked = _tmp_4 != 0
                val _tmpIdentification: String?
                if (_cursor.isNull(_cursorIndexOfIdentification)) {
                    _tmpIdentification = null
                } else {
                    _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification)
                }
                // appLimit is read as nullable text first, so the parse below can receive null
                // when the column is SQL NULL.
                val _tmpAppLimit: String?
                if (_cursor.isNull(_cursorIndexOfAppLimit)) {
                    _tmpAppLimit = null
                } else {
                    _tmpAppLimit = _cursor.getString(_cursorIndexOfAppLimit)
                }
                // Parses the appLimit text into AppLimitVO through JsonUtils. The declared result
                // is nullable and is passed into the record as is, with no !!.
                val _tmpAppLimit_1: AppLimitVO? =
                    JsonUtils.jsonToBeanOrNull(AppLimitVO::class.java, _tmpAppLimit)
                val _tmpCardMaintain: String?
                if (_cursor.isNull(_cursorIndexOfCardMaintain)) {
                    _tmpCardMaintain = null
                } else {
                    _tmpCardMaintain = _cursor.getString(_cursorIndexOfCardMaintain)
                }
                // Converts the cardMaintain text with CardMaintainVoConverter.fromJson. Its
                // nullable CardMaintainVo result goes into the record without a null check.
                val _tmpCardMaintain_1: CardMaintainVo? =
                    CardMaintainVoConverter.fromJson(_tmpCardMaintain)
                val _tmpDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfDarkPreview)) {
                    _tmpDarkPreview = null
                } else {
                    _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                }
                val _tmpMaterialPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialPreview)) {
                    _tmpMaterialPreview = null
                } else {
                    _tmpMaterialPreview = _cursor.getString(_cursorIndexOfMaterialPreview)
                }
                val _tmpMaterialDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialDarkPreview)) {
                    _tmpMaterialDarkPreview = null
                } else {
                    _tmpMaterialDarkPreview = _cursor.getString(_cursorIndexOfMaterialDarkPreview)
                }
                val _tmpDistributeType: String?
                if (_cursor.isNull(_cursorIndexOfDistributeType)) {
                    _tmpDistributeType = null
                } else {
                    _tmpDistributeType = _cursor.getString(_cursorIndexOfDistributeType)
                }
                val _tmpBizPkgName: String?
                if (_cursor.isNull(_cursorIndexOfBizPkgName)) {
                    _tmpBizPkgName = null
                } else {
                    _tmpBizPkgName = _cursor.getString(_cursorIndexOfBizPkgName)
                }
                val _tmpExtras: String?
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _tmpExtras = null
                } else {
                    _tmpExtras = _cursor.getString(_cursorIndexOfExtras)
                }
                // cardCfgType is a plain integer column, read with getInt and copied into the
                // record unchanged.
                val _tmpCardCfgType: Int
                _tmpCardCfgType = _cursor.getInt(_cursorIndexOfCardCfgType)
                val _tmpPreShowPkgName: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgName)) {
                    _tmpPreShowPkgName = null
                } else {
                    _tmpPreShowPkgName = _cursor.getString(_cursorIndexOfPreShowPkgName)
                }
                val _tmpPreShowPkgMinVersion: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgMinVersion)) {
                    _tmpPreShowPkgMinVersion = null
                } else {
                    _tmpPreShowPkgMinVersion = _cursor.getString(_cursorIndexOfPreShowPkgMinVersion)
                }
                // Builds the record positionally, so this argument order must match
                // RawCardConfigPO's constructor exactly. Adding or reordering a column means
                // editing all three readers. Every String marked !! must be non-NULL in every
                // selected row. Otherwise a NullPointerException leaves through finally, and the
                // caller gets no partial list. Only the converted list, the AppLimitVO and the
                // CardMaintainVo may be null here.
                _item = RawCardConfigPO(_tmpGroupId,_tmpGroupTitle!!,_tmpGroupIcon!!,_tmpGroupOrder,_tmpType,_tmpName!!,_tmpDesc!!,_tmpPreview!!,_tmpPreviewSw480!!,_tmpSize,_tmpOrderInGroup,_tmpPackageName!!,_tmpComponentName!!,_tmpCategory,_tmpResizable,_tmpMinUiEngineVer,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpUpdatePriority,_tmpMaxUpdateFrequency,_tmpOperatingIcon,_tmpSettingUrl!!,_tmpDisplayArea,_tmpMinWidth,_tmpMinHeight,_tmpLoadingIcon!!,_tmpLoadingBgIcon!!,_tmpReservedFlag,_tmpDefaultSubscribed,_tmpProtocol,_tmpDragonflyType,_tmpDragonflySecure,_tmpDragonflyService!!,_tmpInstantCardUrl!!,_tmpInstantId,_tmpInstantUrl!!,_tmpInstantAccountBindUrl!!,_tmpInstantProviderId,_tmpInstantProviderName!!,_tmpChildModel,_tmpInstantMinEngineVer,_tmpPriority,_tmpServiceId!!,_tmpAppVersionLimitOperation,_tmpAppVersionLimitList_1,_tmpSkeletonPicPath!!,_tmpSkeletonDarkPicPath!!,_tmpLoadFailPicPath!!,_tmpLoadFailDp!!,_tmpShowTitle,_tmpMiniAppIcon!!,_tmpIsDarkStyle,_tmpShowWhenLocked,_tmpIdentification!!,_tmpAppLimit_1,_tmpCardMaintain_1,_tmpDarkPreview!!,_tmpMaterialPreview!!,_tmpMaterialDarkPreview!!,_tmpDistributeType!!,_tmpBizPkgName!!,_tmpExtras!!,_tmpCardCfgType,_tmpPreShowPkgName!!,_tmpPreShowPkgMinVersion!!)
                // Records are appended in cursor order. The SQL has no ORDER BY, so callers should
                // not depend on any particular order of rows.
                _result.add(_item)
            }
            // Returning from inside try still runs finally, so the cursor is closed before the
            // caller receives the list.
            return _result
        } finally {
            // The cursor is closed first and the pooled query released second. Both steps run
            // after success and after any exception thrown once the cursor exists.
            _cursor.close()
            // After release, the pool may hand this query object to another acquire. Nothing in
            // this method touches _statement after this call.
            _statement.release()
        }
    }

    /**
     * Returns every row whose serviceId equals the given text, mapped exactly as in getByPriority.
     * The argument is compared with the serviceId column, not with the packageName column. If no
     * row matches, the result is an empty list.
     */
    override fun getByPackage(packageName: String): List<RawCardConfigPO> {
        // Only serviceId appears in the WHERE clause. packageName is read back into each record
        // but is never used to filter.
        val _sql: String = "SELECT * FROM CloudCardConfig WHERE serviceId = ?"
        // Sized for one argument, like getByPriority. The pooled query is given back in this
        // method's finally.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // Binds the text to slot 1. The parameter type is non-null String, so this call never
        // binds a SQL NULL.
        _statement.bindString(_argIndex, packageName)
        // The same blocking-only check as the other readers. It runs before the cursor is opened,
        // so a failure here leaves no cursor to close.
        __db.assertNotSuspendingTransaction()
        // From this point on, the finally block owns the cursor's cleanup.
        val _cursor: Cursor = query(__db, _statement, false)
        // Everything after the cursor opens is guarded, so an exception during lookup or mapping
        // still closes the cursor and returns the query to the pool.
        try {
            // Column positions are resolved again on every call; they are not cached between
            // calls. That costs 65 name lookups per query, one for each field of the record.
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
            val _cursorIndexOfMinUiEngineVer: Int = getColumnIndexOrThrow(_cursor, "minUiEngineVer")
            val _cursorIndexOfSupportActiveUpdate: Int =
                getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval: Int =
                getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfUpdatePriority: Int = getColumnIndexOrThrow(_cursor, "updatePriority")
            val _cursorIndexOfMaxUpdateFrequency: Int = getColumnIndexOrThrow(_cursor,
                "maxUpdateFrequency")
            val _cursorIndexOfOperatingIcon: Int = getColumnIndexOrThrow(_cursor, "operatingIcon")
            val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfMinWidth: Int = getColumnIndexOrThrow(_cursor, "minWidth")
            val _cursorIndexOfMinHeight: Int = getColumnIndexOrThrow(_cursor, "minHeight")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfReservedFlag: Int = getColumnIndexOrThrow(_cursor, "reservedFlag")
            val _cursorIndexOfDefaultSubscribed: Int =
                getColumnIndexOrThrow(_cursor, "defaultSubscribed")
            val _cursorIndexOfProtocol: Int = getColumnIndexOrThrow(_cursor, "protocol")
            val _cursorIndexOfDragonflyType: Int = getColumnIndexOrThrow(_cursor, "dragonflyType")
            val _cursorIndexOfDragonflySecure: Int = getColumnIndexOrThrow(_cursor,
                "dragonflySecure")
            val _cursorIndexOfDragonflyService: Int = getColumnIndexOrThrow(_cursor,
                "dragonflyService")
            val _cursorIndexOfInstantCardUrl: Int = getColumnIndexOrThrow(_cursor, "instantCardUrl")
            val _cursorIndexOfInstantId: Int = getColumnIndexOrThrow(_cursor, "instantId")
            val _cursorIndexOfInstantUrl: Int = getColumnIndexOrThrow(_cursor, "instantUrl")
            val _cursorIndexOfInstantAccountBindUrl: Int =
                getColumnIndexOrThrow(_cursor, "instantAccountBindUrl")
            val _cursorIndexOfInstantProviderId: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderId")
            val _cursorIndexOfInstantProviderName: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderName")
            val _cursorIndexOfChildModel: Int = getColumnIndexOrThrow(_cursor, "childModel")
            val _cursorIndexOfInstantMinEngineVer: Int =
                getColumnIndexOrThrow(_cursor, "instantMinEngineVer")
            val _cursorIndexOfPriority: Int = getColumnIndexOrThrow(_cursor, "priority")
            // Rows are chosen by serviceId, so this column's value is already fixed by the
            // argument for every returned row.
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfAppVersionLimitOperation: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitOperation")
            val _cursorIndexOfAppVersionLimitList: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitList")
            val _cursorIndexOfSkeletonPicPath: Int = getColumnIndexOrThrow(_cursor,
                "skeletonPicPath")
            val _cursorIndexOfSkeletonDarkPicPath: Int =
                getColumnIndexOrThrow(_cursor, "skeletonDarkPicPath")
            val _cursorIndexOfLoadFailPicPath: Int = getColumnIndexOrThrow(_cursor,
                "loadFailPicPath")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfShowTitle: Int = getColumnIndexOrThrow(_cursor, "showTitle")
            val _cursorIndexOfMiniAppIcon: Int = getColumnIndexOrThrow(_cursor, "miniAppIcon")
            val _cursorIndexOfIsDarkStyle: Int = getColumnIndexOrThrow(_cursor, "isDarkStyle")
            val _cursorIndexOfShowWhenLocked: Int = getColumnIndexOrThrow(_cursor,
                "showWhenLocked")
            val _cursorIndexOfIdentification: Int = getColumnIndexOrThrow(_cursor, "identification")
            // Both JSON-holding columns are located here. The text from each is parsed once per
            // row inside the loop.
            val _cursorIndexOfAppLimit: Int = getColumnIndexOrThrow(_cursor, "appLimit")
            val _cursorIndexOfCardMaintain: Int = getColumnIndexOrThrow(_cursor, "cardMaintain")
            val _cursorIndexOfDarkPreview: Int = getColumnIndexOrThrow(_cursor, "darkPreview")
            val _cursorIndexOfMaterialPreview: Int = getColumnIndexOrThrow(_cursor,
                "materialPreview")
            val _cursorIndexOfMaterialDarkPreview: Int =
                getColumnIndexOrThrow(_cursor, "materialDarkPreview")
            val _cursorIndexOfDistributeType: Int = getColumnIndexOrThrow(_cursor, "distributeType")
            val _cursorIndexOfBizPkgName: Int = getColumnIndexOrThrow(_cursor, "bizPkgName")
            val _cursorIndexOfExtras: Int = getColumnIndexOrThrow(_cursor, "extras")
            val _cursorIndexOfCardCfgType: Int = getColumnIndexOrThrow(_cursor, "cardCfgType")
            val _cursorIndexOfPreShowPkgName: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgName")
            val _cursorIndexOfPreShowPkgMinVersion: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgMinVersion")
            // Sized from the cursor's count. If the given serviceId matches no row, this is an
            // empty list, and that empty list is returned.
            val _result: MutableList<RawCardConfigPO> = ArrayList<RawCardConfigPO>(_cursor.getCount())
            // One pass over the matched rows, each turned into exactly one record.
            while (_cursor.moveToNext()) {
                val _item: RawCardConfigPO
                val _tmpGroupId: Int
                // groupId is read without a null check, like every Int column in this loop.
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                // Text columns keep SQL NULL as null at this stage. The decision to reject a null
                // is left to the constructor call.
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                val _tmpGroupIcon: String?
                if (_cursor.isNull(_cursorIndexOfGroupIcon)) {
                    _tmpGroupIcon = null
                } else {
                    _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                }
                val _tmpGroupOrder: Int
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpDesc: String?
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                }
                val _tmpPreview: String?
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                }
                val _tmpPreviewSw480: String?
                if (_cursor.isNull(_cursorIndexOfPreviewSw480)) {
                    _tmpPreviewSw480 = null
                } else {
                    _tmpPreviewSw480 = _cursor.getString(_cursorIndexOfPreviewSw480)
                }
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpOrderInGroup: Int
                _tmpOrderInGroup = _cursor.getInt(_cursorIndexOfOrderInGroup)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpComponentName: String?
                if (_cursor.isNull(_cursorIndexOfComponentName)) {
                    _tmpComponentName = null
                } else {
                    _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                }
                val _tmpCategory: Int
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
                val _tmpResizable: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfResizable)
                // A stored -1 also reads as true, because only an exact 0 maps to false.
                _tmpResizable = _tmp != 0
                val _tmpMinUiEngineVer: Int
                _tmpMinUiEngineVer = _cursor.getInt(_cursorIndexOfMinUiEngineVer)
                val _tmpSupportActiveUpdate: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                // Same non-zero decoding for supportActiveUpdate: 0 becomes false, and any other
                // stored number becomes true.
                _tmpSupportActiveUpdate = _tmp_1 != 0
                val _tmpMinActiveUpdateInterval: Int
                _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                val _tmpUpdatePriority: Int
                _tmpUpdatePriority = _cursor.getInt(_cursorIndexOfUpdatePriority)
                val _tmpMaxUpdateFrequency: Int
                _tmpMaxUpdateFrequency = _cursor.getInt(_cursorIndexOfMaxUpdateFrequency)
                val _tmpOperatingIcon: Int
                _tmpOperatingIcon = _cursor.getInt(_cursorIndexOfOperatingIcon)
                val _tmpSettingUrl: String?
                if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
                    _tmpSettingUrl = null
                } else {
                    _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                }
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpMinWidth: Int
                _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth)
                val _tmpMinHeight: Int
                _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight)
                val _tmpLoadingIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingIcon)) {
                    _tmpLoadingIcon = null
                } else {
                    _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                }
                val _tmpLoadingBgIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingBgIcon)) {
                    _tmpLoadingBgIcon = null
                } else {
                    _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                }
                val _tmpReservedFlag: Int
                _tmpReservedFlag = _cursor.getInt(_cursorIndexOfReservedFlag)
                val _tmpDefaultSubscribed: Int
                _tmpDefaultSubscribed = _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                val _tmpProtocol: Int
                _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol)
                val _tmpDragonflyType: Int
                _tmpDragonflyType = _cursor.getInt(_cursorIndexOfDragonflyType)
                val _tmpDragonflySecure: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfDragonflySecure)
                // dragonflySecure is decoded as Boolean. The dragonflyType column read just above
                // stays an Int.
                _tmpDragonflySecure = _tmp_2 != 0
                val _tmpDragonflyService: String?
                if (_cursor.isNull(_cursorIndexOfDragonflyService)) {
                    _tmpDragonflyService = null
                } else {
                    _tmpDragonflyService = _cursor.getString(_cursorIndexOfDragonflyService)
                }
                val _tmpInstantCardUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantCardUrl)) {
                    _tmpInstantCardUrl = null
                } else {
                    _tmpInstantCardUrl = _cursor.getString(_cursorIndexOfInstantCardUrl)
                }
                val _tmpInstantId: Int
                _tmpInstantId = _cursor.getInt(_cursorIndexOfInstantId)
                val _tmpInstantUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantUrl)) {
                    _tmpInstantUrl = null
                } else {
                    _tmpInstantUrl = _cursor.getString(_cursorIndexOfInstantUrl)
                }
                val _tmpInstantAccountBindUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantAccountBindUrl)) {
                    _tmpInstantAccountBindUrl = null
                } else {
                    _tmpInstantAccountBindUrl = _cursor.getString(_cursorIndexOfInstantAccountBindUrl)
                }
                val _tmpInstantProviderId: Int
                _tmpInstantProviderId = _cursor.getInt(_cursorIndexOfInstantProviderId)
                val _tmpInstantProviderName: String?
                if (_cursor.isNull(_cursorIndexOfInstantProviderName)) {
                    _tmpInstantProviderName = null
                } else {
                    _tmpInstantProviderName = _cursor.getString(_cursorIndexOfInstantProviderName)
                }
                val _tmpChildModel: Int
                _tmpChildModel = _cursor.getInt(_cursorIndexOfChildModel)
                val _tmpInstantMinEngineVer: Int
                _tmpInstantMinEngineVer = _cursor.getInt(_cursorIndexOfInstantMinEngineVer)
                val _tmpPriority: Int
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority)
                // SQL equality never matches NULL, so every row reaching this line has a non-NULL
                // serviceId, and the !! on it cannot fire here. It can fire in getAll.
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpAppVersionLimitOperation: Int
                _tmpAppVersionLimitOperation = _cursor.getInt(_cursorIndexOfAppVersionLimitOperation)
                val _tmpAppVersionLimitList: String?
                if (_cursor.isNull(_cursorIndexOfAppVersionLimitList)) {
                    _tmpAppVersionLimitList = null
                } else {
                    _tmpAppVersionLimitList = _cursor.getString(_cursorIndexOfAppVersionLimitList)
                }
                // Each row's list text goes through the shared converter object. Its result, null
                // or not, is stored as is.
                val _tmpAppVersionLimitList_1: List<String>? =
                    __appVersionListConverter.stringToList(_tmpAppVersionLimitList)
                val _tmpSkeletonPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonPicPath)) {
                    _tmpSkeletonPicPath = null
                } else {
                    _tmpSkeletonPicPath = _cursor.getString(_cursorIndexOfSkeletonPicPath)
                }
                val _tmpSkeletonDarkPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonDarkPicPath)) {
                    _tmpSkeletonDarkPicPath = null
                } else {
                    _tmpSkeletonDarkPicPath = _cursor.getString(_cursorIndexOfSkeletonDarkPicPath)
                }
                val _tmpLoadFailPicPath: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailPicPath)) {
                    _tmpLoadFailPicPath = null
                } else {
                    _tmpLoadFailPicPath = _cursor.getString(_cursorIndexOfLoadFailPicPath)
                }
                val _tmpLoadFailDp: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailDp)) {
                    _tmpLoadFailDp = null
                } else {
                    _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                }
                val _tmpShowTitle: Int
                _tmpShowTitle = _cursor.getInt(_cursorIndexOfShowTitle)
                val _tmpMiniAppIcon: String?
                if (_cursor.isNull(_cursorIndexOfMiniAppIcon)) {
                    _tmpMiniAppIcon = null
                } else {
                    _tmpMiniAppIcon = _cursor.getString(_cursorIndexOfMiniAppIcon)
                }
                val _tmpIsDarkStyle: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDarkStyle)
                // isDarkStyle uses the non-zero rule: a stored 1 gives true.
                _tmpIsDarkStyle = _tmp_3 != 0
                val _tmpShowWhenLocked: Boolean
                val _tmp_4: Int
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowWhenLocked)
                _tmpShowWhenLocked = _tmp_4 != 0
                val _tmpIdentification: String?
                if (_cursor.isNull(_cursorIndexOfIdentification)) {
                    _tmpIdentification = null
                } else {
                    _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification)
                }
                val _tmpAppLimit: String?
                if (_cursor.isNull(_cursorIndexOfAppLimit)) {
                    _tmpAppLimit = null
                } else {
                    _tmpAppLimit = _cursor.getString(_cursorIndexOfAppLimit)
                }
                // The appLimit string is parsed into AppLimitVO. A nullable result is allowed and
                // passed through unchanged.
                val _tmpAppLimit_1: AppLimitVO? =
                    JsonUtils.jsonToBeanOrNull(AppLimitVO::class.java, _tmpAppLimit)
                val _tmpCardMaintain: String?
                if (_cursor.isNull(_cursorIndexOfCardMaintain)) {
                    _tmpCardMaintain = null
                } else {
                    _tmpCardMaintain = _cursor.getString(_cursorIndexOfCardMaintain)
                }
                // The cardMaintain text becomes a CardMaintainVo?, which is passed through without
                // a null check.
                val _tmpCardMaintain_1: CardMaintainVo? = CardMaintainVoConverter.fromJson(_tmpCardMaintain)
                val _tmpDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfDarkPreview)) {
                    _tmpDarkPreview = null
                } else {
                    _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                }
                val _tmpMaterialPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialPreview)) {
                    _tmpMaterialPreview = null
                } else {
                    _tmpMaterialPreview = _cursor.getString(_cursorIndexOfMaterialPreview)
                }
                val _tmpMaterialDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialDarkPreview)) {
                    _tmpMaterialDarkPreview = null
                } else {
                    _tmpMaterialDarkPreview = _cursor.getString(_cursorIndexOfMaterialDarkPreview)
                }
                val _tmpDistributeType: String?
                if (_cursor.isNull(_cursorIndexOfDistributeType)) {
                    _tmpDistributeType = null
                } else {
                    _tmpDistributeType = _cursor.getString(_cursorIndexOfDistributeType)
                }
                val _tmpBizPkgName: String?
                if (_cursor.isNull(_cursorIndexOfBizPkgName)) {
                    _tmpBizPkgName = null
                } else {
                    _tmpBizPkgName = _cursor.getString(_cursorIndexOfBizPkgName)
                }
                val _tmpExtras: String?
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _tmpExtras = null
                } else {
                    _tmpExtras = _cursor.getString(_cursorIndexOfExtras)
                }
                val _tmpCardCfgType: Int
                // cardCfgType stays a raw Int, copied from the column without decoding.
                _tmpCardCfgType = _cursor.getInt(_cursorIndexOfCardCfgType)
                val _tmpPreShowPkgName: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgName)) {
                    _tmpPreShowPkgName = null
                } else {
                    _tmpPreShowPkgName = _cursor.getString(_cursorIndexOfPreShowPkgName)
                }
                val _tmpPreShowPkgMinVersion: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgMinVersion)) {
                    _tmpPreShowPkgMinVersion = null
                } else {
                    _tmpPreShowPkgMinVersion = _cursor.getString(_cursorIndexOfPreShowPkgMinVersion)
                }
                // Same positional construction as in getByPriority. Any matched row with NULL in
                // one of the !! String columns aborts the whole call rather than being left out.
                _item = RawCardConfigPO(_tmpGroupId,_tmpGroupTitle!!,_tmpGroupIcon!!,_tmpGroupOrder,_tmpType,_tmpName!!,_tmpDesc!!,_tmpPreview!!,_tmpPreviewSw480!!,_tmpSize,_tmpOrderInGroup,_tmpPackageName!!,_tmpComponentName!!,_tmpCategory,_tmpResizable,_tmpMinUiEngineVer,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpUpdatePriority,_tmpMaxUpdateFrequency,_tmpOperatingIcon,_tmpSettingUrl!!,_tmpDisplayArea,_tmpMinWidth,_tmpMinHeight,_tmpLoadingIcon!!,_tmpLoadingBgIcon!!,_tmpReservedFlag,_tmpDefaultSubscribed,_tmpProtocol,_tmpDragonflyType,_tmpDragonflySecure,_tmpDragonflyService!!,_tmpInstantCardUrl!!,_tmpInstantId,_tmpInstantUrl!!,_tmpInstantAccountBindUrl!!,_tmpInstantProviderId,_tmpInstantProviderName!!,_tmpChildModel,_tmpInstantMinEngineVer,_tmpPriority,_tmpServiceId!!,_tmpAppVersionLimitOperation,_tmpAppVersionLimitList_1,_tmpSkeletonPicPath!!,_tmpSkeletonDarkPicPath!!,_tmpLoadFailPicPath!!,_tmpLoadFailDp!!,_tmpShowTitle,_tmpMiniAppIcon!!,_tmpIsDarkStyle,_tmpShowWhenLocked,_tmpIdentification!!,_tmpAppLimit_1,_tmpCardMaintain_1,_tmpDarkPreview!!,_tmpMaterialPreview!!,_tmpMaterialDarkPreview!!,_tmpDistributeType!!,_tmpBizPkgName!!,_tmpExtras!!,_tmpCardCfgType,_tmpPreShowPkgName!!,_tmpPreShowPkgMinVersion!!)
                // Appended in cursor order. No sorting is applied to the matched rows.
                _result.add(_item)
            }
            // The finally block runs before this list reaches the caller.
            return _result
        } finally {
            // The cursor is closed on every path once it has been opened.
            _cursor.close()
            // The pooled query goes back to Room for reuse after the cursor is closed.
            _statement.release()
        }
    }

    /**
     * Returns every CloudCardConfig row with no filter, using the same column mapping as the two
     * filtered readers. Every row must satisfy the non-null String columns. A single row with,
     * say, a NULL desc makes getAll throw, while a filtered call whose WHERE excludes that row
     * still succeeds.
     */
    override fun getAll(): List<RawCardConfigPO> {
        // Without a WHERE clause, the cost and the size of the result grow with the whole table.
        val _sql: String = "SELECT * FROM CloudCardConfig"
        // Sized for zero arguments, so nothing is bound before the query runs.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // Blocking-only check, made before the cursor exists.
        __db.assertNotSuspendingTransaction()
        // The cursor covers every row of the table. It is released in finally whatever happens
        // while mapping.
        val _cursor: Cursor = query(__db, _statement, false)
        // Guards lookup and mapping, so a failure on any row still runs the cleanup.
        try {
            // Looked up by name, so getAll keeps working if the table's column order changes, as
            // long as every name below still exists.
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
            val _cursorIndexOfMinUiEngineVer: Int = getColumnIndexOrThrow(_cursor, "minUiEngineVer")
            val _cursorIndexOfSupportActiveUpdate: Int =
                getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval: Int =
                getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfUpdatePriority: Int = getColumnIndexOrThrow(_cursor, "updatePriority")
            val _cursorIndexOfMaxUpdateFrequency: Int = getColumnIndexOrThrow(_cursor,
                "maxUpdateFrequency")
            val _cursorIndexOfOperatingIcon: Int = getColumnIndexOrThrow(_cursor, "operatingIcon")
            val _cursorIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
            val _cursorIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
            val _cursorIndexOfMinWidth: Int = getColumnIndexOrThrow(_cursor, "minWidth")
            val _cursorIndexOfMinHeight: Int = getColumnIndexOrThrow(_cursor, "minHeight")
            val _cursorIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
            val _cursorIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
            val _cursorIndexOfReservedFlag: Int = getColumnIndexOrThrow(_cursor, "reservedFlag")
            val _cursorIndexOfDefaultSubscribed: Int =
                getColumnIndexOrThrow(_cursor, "defaultSubscribed")
            val _cursorIndexOfProtocol: Int = getColumnIndexOrThrow(_cursor, "protocol")
            val _cursorIndexOfDragonflyType: Int = getColumnIndexOrThrow(_cursor, "dragonflyType")
            val _cursorIndexOfDragonflySecure: Int = getColumnIndexOrThrow(_cursor,
                "dragonflySecure")
            val _cursorIndexOfDragonflyService: Int = getColumnIndexOrThrow(_cursor,
                "dragonflyService")
            val _cursorIndexOfInstantCardUrl: Int = getColumnIndexOrThrow(_cursor, "instantCardUrl")
            val _cursorIndexOfInstantId: Int = getColumnIndexOrThrow(_cursor, "instantId")
            val _cursorIndexOfInstantUrl: Int = getColumnIndexOrThrow(_cursor, "instantUrl")
            val _cursorIndexOfInstantAccountBindUrl: Int =
                getColumnIndexOrThrow(_cursor, "instantAccountBindUrl")
            val _cursorIndexOfInstantProviderId: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderId")
            val _cursorIndexOfInstantProviderName: Int = getColumnIndexOrThrow(_cursor,
                "instantProviderName")
            val _cursorIndexOfChildModel: Int = getColumnIndexOrThrow(_cursor, "childModel")
            val _cursorIndexOfInstantMinEngineVer: Int =
                getColumnIndexOrThrow(_cursor, "instantMinEngineVer")
            val _cursorIndexOfPriority: Int = getColumnIndexOrThrow(_cursor, "priority")
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfAppVersionLimitOperation: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitOperation")
            val _cursorIndexOfAppVersionLimitList: Int =
                getColumnIndexOrThrow(_cursor, "appVersionLimitList")
            val _cursorIndexOfSkeletonPicPath: Int = getColumnIndexOrThrow(_cursor,
                "skeletonPicPath")
            val _cursorIndexOfSkeletonDarkPicPath: Int =
                getColumnIndexOrThrow(_cursor, "skeletonDarkPicPath")
            val _cursorIndexOfLoadFailPicPath: Int = getColumnIndexOrThrow(_cursor,
                "loadFailPicPath")
            val _cursorIndexOfLoadFailDp: Int = getColumnIndexOrThrow(_cursor, "loadFailDp")
            val _cursorIndexOfShowTitle: Int = getColumnIndexOrThrow(_cursor, "showTitle")
            val _cursorIndexOfMiniAppIcon: Int = getColumnIndexOrThrow(_cursor, "miniAppIcon")
            val _cursorIndexOfIsDarkStyle: Int = getColumnIndexOrThrow(_cursor, "isDarkStyle")
            val _cursorIndexOfShowWhenLocked: Int = getColumnIndexOrThrow(_cursor,
                "showWhenLocked")
            val _cursorIndexOfIdentification: Int = getColumnIndexOrThrow(_cursor, "identification")
            val _cursorIndexOfAppLimit: Int = getColumnIndexOrThrow(_cursor, "appLimit")
            val _cursorIndexOfCardMaintain: Int = getColumnIndexOrThrow(_cursor, "cardMaintain")
            val _cursorIndexOfDarkPreview: Int = getColumnIndexOrThrow(_cursor, "darkPreview")
            val _cursorIndexOfMaterialPreview: Int = getColumnIndexOrThrow(_cursor,
                "materialPreview")
            val _cursorIndexOfMaterialDarkPreview: Int =
                getColumnIndexOrThrow(_cursor, "materialDarkPreview")
            val _cursorIndexOfDistributeType: Int = getColumnIndexOrThrow(_cursor, "distributeType")
            val _cursorIndexOfBizPkgName: Int = getColumnIndexOrThrow(_cursor, "bizPkgName")
            val _cursorIndexOfExtras: Int = getColumnIndexOrThrow(_cursor, "extras")
            val _cursorIndexOfCardCfgType: Int = getColumnIndexOrThrow(_cursor, "cardCfgType")
            val _cursorIndexOfPreShowPkgName: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgName")
            val _cursorIndexOfPreShowPkgMinVersion: Int =
                getColumnIndexOrThrow(_cursor, "preShowPkgMinVersion")
            // A capacity equal to the table's row count. An empty table gives an empty list.
            val _result: MutableList<RawCardConfigPO> = ArrayList<RawCardConfigPO>(_cursor.getCount())
            // Visits every row of the table once, in cursor order.
            while (_cursor.moveToNext()) {
                val _item: RawCardConfigPO
                val _tmpGroupId: Int
                // groupId is read as an Int with no null check.
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                val _tmpGroupIcon: String?
                if (_cursor.isNull(_cursorIndexOfGroupIcon)) {
                    _tmpGroupIcon = null
                } else {
                    _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon)
                }
                val _tmpGroupOrder: Int
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpDesc: String?
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                }
                val _tmpPreview: String?
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                }
                val _tmpPreviewSw480: String?
                if (_cursor.isNull(_cursorIndexOfPreviewSw480)) {
                    _tmpPreviewSw480 = null
                } else {
                    _tmpPreviewSw480 = _cursor.getString(_cursorIndexOfPreviewSw480)
                }
                val _tmpSize: Int
                _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                val _tmpOrderInGroup: Int
                _tmpOrderInGroup = _cursor.getInt(_cursorIndexOfOrderInGroup)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpComponentName: String?
                if (_cursor.isNull(_cursorIndexOfComponentName)) {
                    _tmpComponentName = null
                } else {
                    _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName)
                }
                val _tmpCategory: Int
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
                val _tmpResizable: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfResizable)
                // Decodes resizable with the non-zero rule. A 0 is the only value that yields
                // false.
                _tmpResizable = _tmp != 0
                val _tmpMinUiEngineVer: Int
                _tmpMinUiEngineVer = _cursor.getInt(_cursorIndexOfMinUiEngineVer)
                val _tmpSupportActiveUpdate: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                _tmpSupportActiveUpdate = _tmp_1 != 0
                val _tmpMinActiveUpdateInterval: Int
                _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                val _tmpUpdatePriority: Int
                _tmpUpdatePriority = _cursor.getInt(_cursorIndexOfUpdatePriority)
                val _tmpMaxUpdateFrequency: Int
                _tmpMaxUpdateFrequency = _cursor.getInt(_cursorIndexOfMaxUpdateFrequency)
                val _tmpOperatingIcon: Int
                _tmpOperatingIcon = _cursor.getInt(_cursorIndexOfOperatingIcon)
                val _tmpSettingUrl: String?
                if (_cursor.isNull(_cursorIndexOfSettingUrl)) {
                    _tmpSettingUrl = null
                } else {
                    _tmpSettingUrl = _cursor.getString(_cursorIndexOfSettingUrl)
                }
                val _tmpDisplayArea: Int
                _tmpDisplayArea = _cursor.getInt(_cursorIndexOfDisplayArea)
                val _tmpMinWidth: Int
                _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth)
                val _tmpMinHeight: Int
                _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight)
                val _tmpLoadingIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingIcon)) {
                    _tmpLoadingIcon = null
                } else {
                    _tmpLoadingIcon = _cursor.getString(_cursorIndexOfLoadingIcon)
                }
                val _tmpLoadingBgIcon: String?
                if (_cursor.isNull(_cursorIndexOfLoadingBgIcon)) {
                    _tmpLoadingBgIcon = null
                } else {
                    _tmpLoadingBgIcon = _cursor.getString(_cursorIndexOfLoadingBgIcon)
                }
                val _tmpReservedFlag: Int
                _tmpReservedFlag = _cursor.getInt(_cursorIndexOfReservedFlag)
                val _tmpDefaultSubscribed: Int
                _tmpDefaultSubscribed = _cursor.getInt(_cursorIndexOfDefaultSubscribed)
                val _tmpProtocol: Int
                _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol)
                val _tmpDragonflyType: Int
                _tmpDragonflyType = _cursor.getInt(_cursorIndexOfDragonflyType)
                val _tmpDragonflySecure: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfDragonflySecure)
                // dragonflySecure follows the same rule: only a stored 0 gives false.
                _tmpDragonflySecure = _tmp_2 != 0
                val _tmpDragonflyService: String?
                if (_cursor.isNull(_cursorIndexOfDragonflyService)) {
                    _tmpDragonflyService = null
                } else {
                    _tmpDragonflyService = _cursor.getString(_cursorIndexOfDragonflyService)
                }
                val _tmpInstantCardUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantCardUrl)) {
                    _tmpInstantCardUrl = null
                } else {
                    _tmpInstantCardUrl = _cursor.getString(_cursorIndexOfInstantCardUrl)
                }
                val _tmpInstantId: Int
                _tmpInstantId = _cursor.getInt(_cursorIndexOfInstantId)
                val _tmpInstantUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantUrl)) {
                    _tmpInstantUrl = null
                } else {
                    _tmpInstantUrl = _cursor.getString(_cursorIndexOfInstantUrl)
                }
                val _tmpInstantAccountBindUrl: String?
                if (_cursor.isNull(_cursorIndexOfInstantAccountBindUrl)) {
                    _tmpInstantAccountBindUrl = null
                } else {
                    _tmpInstantAccountBindUrl = _cursor.getString(_cursorIndexOfInstantAccountBindUrl)
                }
                val _tmpInstantProviderId: Int
                _tmpInstantProviderId = _cursor.getInt(_cursorIndexOfInstantProviderId)
                val _tmpInstantProviderName: String?
                if (_cursor.isNull(_cursorIndexOfInstantProviderName)) {
                    _tmpInstantProviderName = null
                } else {
                    _tmpInstantProviderName = _cursor.getString(_cursorIndexOfInstantProviderName)
                }
                val _tmpChildModel: Int
                _tmpChildModel = _cursor.getInt(_cursorIndexOfChildModel)
                val _tmpInstantMinEngineVer: Int
                _tmpInstantMinEngineVer = _cursor.getInt(_cursorIndexOfInstantMinEngineVer)
                val _tmpPriority: Int
                // priority is copied as an Int. Reading all rows applies no filter on it.
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority)
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpAppVersionLimitOperation: Int
                _tmpAppVersionLimitOperation = _cursor.getInt(_cursorIndexOfAppVersionLimitOperation)
                val _tmpAppVersionLimitList: String?
                if (_cursor.isNull(_cursorIndexOfAppVersionLimitList)) {
                    _tmpAppVersionLimitList = null
                } else {
                    _tmpAppVersionLimitList = _cursor.getString(_cursorIndexOfAppVersionLimitList)
                }
                // Converts the stored list text for each row. The converter also receives a null
                // when the column is SQL NULL.
                val _tmpAppVersionLimitList_1: List<String>? =
                    __appVersionListConverter.stringToList(_tmpAppVersionLimitList)
                val _tmpSkeletonPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonPicPath)) {
                    _tmpSkeletonPicPath = null
                } else {
                    _tmpSkeletonPicPath = _cursor.getString(_cursorIndexOfSkeletonPicPath)
                }
                val _tmpSkeletonDarkPicPath: String?
                if (_cursor.isNull(_cursorIndexOfSkeletonDarkPicPath)) {
                    _tmpSkeletonDarkPicPath = null
                } else {
                    _tmpSkeletonDarkPicPath = _cursor.getString(_cursorIndexOfSkeletonDarkPicPath)
                }
                val _tmpLoadFailPicPath: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailPicPath)) {
                    _tmpLoadFailPicPath = null
                } else {
                    _tmpLoadFailPicPath = _cursor.getString(_cursorIndexOfLoadFailPicPath)
                }
                val _tmpLoadFailDp: String?
                if (_cursor.isNull(_cursorIndexOfLoadFailDp)) {
                    _tmpLoadFailDp = null
                } else {
                    _tmpLoadFailDp = _cursor.getString(_cursorIndexOfLoadFailDp)
                }
                val _tmpShowTitle: Int
                _tmpShowTitle = _cursor.getInt(_cursorIndexOfShowTitle)
                val _tmpMiniAppIcon: String?
                if (_cursor.isNull(_cursorIndexOfMiniAppIcon)) {
                    _tmpMiniAppIcon = null
                } else {
                    _tmpMiniAppIcon = _cursor.getString(_cursorIndexOfMiniAppIcon)
                }
                val _tmpIsDarkStyle: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDarkStyle)
                _tmpIsDarkStyle = _tmp_3 != 0
                val _tmpShowWhenLocked: Boolean
                val _tmp_4: Int
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowWhenLocked)
                _tmpShowWhenLocked = _tmp_4 != 0
                val _tmpIdentification: String?
                if (_cursor.isNull(_cursorIndexOfIdentification)) {
                    _tmpIdentification = null
                } else {
                    _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification)
                }
                val _tmpAppLimit: String?
                if (_cursor.isNull(_cursorIndexOfAppLimit)) {
                    _tmpAppLimit = null
                } else {
                    _tmpAppLimit = _cursor.getString(_cursorIndexOfAppLimit)
                }
                // Parses appLimit into AppLimitVO. The nullable result reaches the record without
                // !!.
                val _tmpAppLimit_1: AppLimitVO? =
                    JsonUtils.jsonToBeanOrNull(AppLimitVO::class.java, _tmpAppLimit)
                val _tmpCardMaintain: String?
                if (_cursor.isNull(_cursorIndexOfCardMaintain)) {
                    _tmpCardMaintain = null
                } else {
                    _tmpCardMaintain = _cursor.getString(_cursorIndexOfCardMaintain)
                }
                // Parses cardMaintain through the converter's fromJson. A null result is allowed
                // in the record.
                val _tmpCardMaintain_1: CardMaintainVo? =
                    CardMaintainVoConverter.fromJson(_tmpCardMaintain)
                val _tmpDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfDarkPreview)) {
                    _tmpDarkPreview = null
                } else {
                    _tmpDarkPreview = _cursor.getString(_cursorIndexOfDarkPreview)
                }
                val _tmpMaterialPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialPreview)) {
                    _tmpMaterialPreview = null
                } else {
                    _tmpMaterialPreview = _cursor.getString(_cursorIndexOfMaterialPreview)
                }
                val _tmpMaterialDarkPreview: String?
                if (_cursor.isNull(_cursorIndexOfMaterialDarkPreview)) {
                    _tmpMaterialDarkPreview = null
                } else {
                    _tmpMaterialDarkPreview = _cursor.getString(_cursorIndexOfMaterialDarkPreview)
                }
                val _tmpDistributeType: String?
                if (_cursor.isNull(_cursorIndexOfDistributeType)) {
                    _tmpDistributeType = null
                } else {
                    _tmpDistributeType = _cursor.getString(_cursorIndexOfDistributeType)
                }
                val _tmpBizPkgName: String?
                if (_cursor.isNull(_cursorIndexOfBizPkgName)) {
                    _tmpBizPkgName = null
                } else {
                    _tmpBizPkgName = _cursor.getString(_cursorIndexOfBizPkgName)
                }
                val _tmpExtras: String?
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _tmpExtras = null
                } else {
                    _tmpExtras = _cursor.getString(_cursorIndexOfExtras)
                }
                val _tmpCardCfgType: Int
                _tmpCardCfgType = _cursor.getInt(_cursorIndexOfCardCfgType)
                val _tmpPreShowPkgName: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgName)) {
                    _tmpPreShowPkgName = null
                } else {
                    _tmpPreShowPkgName = _cursor.getString(_cursorIndexOfPreShowPkgName)
                }
                val _tmpPreShowPkgMinVersion: String?
                if (_cursor.isNull(_cursorIndexOfPreShowPkgMinVersion)) {
                    _tmpPreShowPkgMinVersion = null
                } else {
                    _tmpPreShowPkgMinVersion = _cursor.getString(_cursorIndexOfPreShowPkgMinVersion)
                }
                // Positional construction shared with the two filtered readers. Because getAll has
                // no WHERE, serviceId!! can fail here on a row whose serviceId is NULL, a case the
                // getByPackage filter rules out.
                _item = RawCardConfigPO(_tmpGroupId,_tmpGroupTitle!!,_tmpGroupIcon!!,_tmpGroupOrder,_tmpType,_tmpName!!,_tmpDesc!!,_tmpPreview!!,_tmpPreviewSw480!!,_tmpSize,_tmpOrderInGroup,_tmpPackageName!!,_tmpComponentName!!,_tmpCategory,_tmpResizable,_tmpMinUiEngineVer,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpUpdatePriority,_tmpMaxUpdateFrequency,_tmpOperatingIcon,_tmpSettingUrl!!,_tmpDisplayArea,_tmpMinWidth,_tmpMinHeight,_tmpLoadingIcon!!,_tmpLoadingBgIcon!!,_tmpReservedFlag,_tmpDefaultSubscribed,_tmpProtocol,_tmpDragonflyType,_tmpDragonflySecure,_tmpDragonflyService!!,_tmpInstantCardUrl!!,_tmpInstantId,_tmpInstantUrl!!,_tmpInstantAccountBindUrl!!,_tmpInstantProviderId,_tmpInstantProviderName!!,_tmpChildModel,_tmpInstantMinEngineVer,_tmpPriority,_tmpServiceId!!,_tmpAppVersionLimitOperation,_tmpAppVersionLimitList_1,_tmpSkeletonPicPath!!,_tmpSkeletonDarkPicPath!!,_tmpLoadFailPicPath!!,_tmpLoadFailDp!!,_tmpShowTitle,_tmpMiniAppIcon!!,_tmpIsDarkStyle,_tmpShowWhenLocked,_tmpIdentification!!,_tmpAppLimit_1,_tmpCardMaintain_1,_tmpDarkPreview!!,_tmpMaterialPreview!!,_tmpMaterialDarkPreview!!,_tmpDistributeType!!,_tmpBizPkgName!!,_tmpExtras!!,_tmpCardCfgType,_tmpPreShowPkgName!!,_tmpPreShowPkgMinVersion!!)
                _result.add(_item)
            }
            // The list comes back after finally has closed the cursor.
            return _result
        } finally {
            // Cleanup happens on both the normal and the exception path once the cursor exists.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the type column of every row, one entry per row, with duplicates kept. For example,
     * rows with type 2, 2 and 5 give [2, 2, 5], in cursor order. There is no DISTINCT and no ORDER
     * BY. An empty table gives an empty list.
     */
    override fun getPriorities(): List<Int> {
        // Selects only type, so the cursor has a single column at position 0.
        val _sql: String = "SELECT type FROM CloudCardConfig"
        // No arguments to bind. The pooled query is released in finally.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Sized to the row count, with one Int added per row.
            val _result: MutableList<Int> = ArrayList<Int>(_cursor.getCount())
            // One iteration per row. No row is skipped or merged.
            while (_cursor.moveToNext()) {
                val _item: Int
                // Reads column 0 by position rather than by name, which works because type is the
                // only column selected. A NULL is read by getInt with no null check.
                _item = _cursor.getInt(0)
                _result.add(_item)
            }
            // The list is returned after finally runs.
            return _result
        } finally {
            // The cursor is closed before the pooled query is released.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the number of rows in CloudCardConfig as an Int. For example, a table of 12 rows
     * gives 12.
     */
    override fun count(): Int {
        // COUNT(*) counts rows whether or not any of their columns are NULL.
        val _sql: String = "SELECT COUNT(*) FROM CloudCardConfig"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Assigned exactly once in each branch below.
            val _result: Int
            // COUNT(*) normally yields one row holding the count. Column 0 is that count.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                // Falls back to 0 if the cursor has no first row, so the method never fails for
                // lack of a result row.
                _result = 0
            }
            // The result is returned after finally has closed the cursor and released the query.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the version text of the data_version row with dataType 4. No matching row and a
     * stored NULL both give null, so callers cannot tell the two apart. If several rows share
     * dataType 4, the first row the cursor returns wins.
     */
    override fun getCardVersion(): String? {
        // The dataType is a literal in the SQL, so the query needs no binding and is sized for
        // zero arguments.
        val _sql: String = "SELECT version FROM data_version WHERE dataType = 4"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // The result stays nullable: each branch below may produce null.
            val _result: String?
            if (_cursor.moveToFirst()) {
                // A NULL version column is returned as null rather than read as text.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                // With no row for dataType 4, the method returns null instead of throwing.
                _result = null
            }
            return _result
        } finally {
            // The single-row read still closes its cursor and returns its query to the pool on
            // every path.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same lookup as getCardVersion, but for the data_version row with dataType 2. A missing row
     * or a NULL version gives null.
     */
    override fun getNebulaVersion(): String? {
        // The five version readers differ only in this literal. Each one issues its own separate
        // query.
        val _sql: String = "SELECT version FROM data_version WHERE dataType = 2"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                // The column value is checked for NULL before getString is called.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                // No row with dataType 2 gives null.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads the version text for dataType 3 in the same way. It returns the first matching row's
     * value, or null when there is no row or the value is NULL.
     */
    override fun getSeedlingVersion(): String? {
        // A literal filter again, so acquire is called with zero arguments and nothing is bound.
        val _sql: String = "SELECT version FROM data_version WHERE dataType = 3"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                // A stored NULL maps to a Kotlin null.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                // With no row for dataType 3, the result is null.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads the version text for dataType 1, using the same first-row and null rules as the other
     * version readers.
     */
    override fun getLocalVersion(): String? {
        // Only the version column is selected, so it is read by position 0.
        val _sql: String = "SELECT version FROM data_version WHERE dataType = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                // A NULL in the version column yields null.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                // With no row for dataType 1, the result is null.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads the version text for dataType 5, following the same rules as the four readers above:
     * the first row wins, and a missing row or NULL gives null.
     */
    override fun getCloudVersion(): String? {
        // A literal dataType means the query has no bound parameters.
        val _sql: String = "SELECT version FROM data_version WHERE dataType = 5"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                // A NULL version is passed back as null.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
            } else {
                // With no row for dataType 5, the result is null.
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed and the query released, whichever branch produced the result.
            _cursor.close()
            _statement.release()
        }
    }

    // Clears the stored card configs, then stores the new configs and data versions in one transaction.
    override fun replaceAll(cardConfigs: List<RawCardConfigPO>, dataVersions: ArrayList<DataVersion>) {
        // Opens the outer transaction. Each helper below opens its own nested one inside it, and
        // nothing is committed until this outer transaction ends successfully.
        __db.beginTransaction()
        // Any exception from the three steps skips setTransactionSuccessful, so the finally below
        // rolls everything back.
        try {
            // The delete must come first so the new rows are written into an emptied table.
            // Running it after the insert would remove the new configs too.
            deleteAllCardConfigs()
            // If this insert throws, success is never marked. endTransaction then rolls back the
            // delete as well, and the old configs stay in place.
            insertCardConfigs(cardConfigs)
            // Versions are written in the same transaction as the cards, so both change together
            // or neither does. dataVersions is declared as an ArrayList here, while the helper
            // accepts any List.
            insertDataVersionAll(dataVersions)
            // Reached only after all three steps have returned. Each nested helper has already
            // marked its own success, and with Android's nested SQLite transactions that allows
            // the outer commit.
            __db.setTransactionSuccessful()
        } finally {
            // Commits when success was marked and rolls back otherwise. It runs on both paths.
            __db.endTransaction()
        }
    }

    /**
     * Runs the shared prepared statement and returns the affected-row count from
     * executeUpdateDelete. For example, if it removes 12 rows it returns 12, and on an empty table
     * it returns 0. The method can run alone, in its own transaction, or nested inside replaceAll.
     */
    fun deleteAllCardConfigs(): Int {
        // Checked before the statement is acquired, so a failed check leaves nothing to release.
        __db.assertNotSuspendingTransaction()
        // Borrows the shared statement. The outer finally hands it back even if the transaction
        // code throws.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllCardConfigs.acquire()
        try {
            // The transaction opens after the statement is acquired and ends before the statement
            // is released, so the two finally blocks unwind in reverse order.
            __db.beginTransaction()
            try {
                // Executes the statement and captures the number of rows it affected before the
                // transaction is marked successful.
                val _result: Int = _stmt.executeUpdateDelete()
                // Marked successful only after the delete has returned. If executeUpdateDelete
                // throws, this line is skipped and the delete is rolled back.
                __db.setTransactionSuccessful()
                return _result
            } finally {
                // Ends this transaction. When called from replaceAll, it closes only the nested
                // level, and the outer transaction decides the final commit.
                __db.endTransaction()
            }
        } finally {
            // Returns the statement so the next deleteAllCardConfigs call can acquire it again.
            __preparedStmtOfDeleteAllCardConfigs.release(_stmt)
        }
    }

    /**
     * Inserts the given configs through the row adapter inside a transaction of their own and
     * returns the adapter's LongArray. The transaction is opened and ended whatever the list's
     * size.
     */
    fun insertCardConfigs(cardConfigs: List<RawCardConfigPO>): LongArray {
        // The same blocking-only check as the readers. It passes inside replaceAll because that
        // outer transaction is not a suspending one.
        __db.assertNotSuspendingTransaction()
        // Opens a transaction, which becomes a nested level when the call comes from replaceAll.
        __db.beginTransaction()
        try {
            // If the adapter throws partway through, success is never marked, and endTransaction
            // undoes any rows this call had already written.
            val _result: LongArray = __insertAdapterOfRawCardConfigPO.insertAndReturnIdsArray(cardConfigs)
            // Marks this level successful only once the whole list has been handed to the adapter.
            __db.setTransactionSuccessful()
            return _result
        } finally {
            // Ends the transaction on both paths: it commits here, or defers to the outer
            // transaction when nested.
            __db.endTransaction()
        }
    }

    /**
     * Writes the given data_version records through their adapter inside a transaction and returns
     * the adapter's LongArray unchanged.
     */
    fun insertDataVersionAll(dataVersions: List<DataVersion>): LongArray {
        // Blocking-only check, made before the transaction is opened.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // The whole list goes to the adapter in one call. An exception here leaves success
            // unmarked, so this level rolls back.
            val _result: LongArray = __insertAdapterOfDataVersion.insertAndReturnIdsArray(dataVersions)
            __db.setTransactionSuccessful()
            // Success is marked only after the adapter returns.
            return _result
        } finally {
            // Ends this level. Inside replaceAll, the final outcome still depends on the outer
            // transaction.
            __db.endTransaction()
        }
    }
}
