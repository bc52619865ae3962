/*
 * Implements PreviewResultDao over the preview_debug_result table of a PreviewDebugDatabase,
 * turning each cursor row of 38 columns into a PreviewResultEntity. getAll and findByServiceId run
 * fixed SQL and require every column. rawQueryList accepts caller-built SQL and maps its rows
 * through the tolerant Cursor.readEntity. Writes go through two helpers built once per instance:
 * an insert adapter for insertAll and a reusable delete statement for clear. Every method blocks
 * the caller and first checks that it is not inside a suspending transaction. Every cursor, pooled
 * query and statement a method opens is closed or released in a finally block.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getColumnIndex
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.PreviewDebugDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity

/**
 * Every method works through the single database passed in, as do the two helpers created from it
 * below, so all reads and writes of one instance reach the same database.
 */
class PreviewResultDaoImpl(
    private val database: PreviewDebugDatabase,
) : PreviewResultDao {
    /**
     * Created once and reused by every insertAll call, which hands it the whole list and returns
     * the LongArray of IDs it produces.
     */
    private val insertionAdapter: PreviewResultInsertAdapter = PreviewResultInsertAdapter(database)

    /**
     * Holds the reusable delete-all statement. clear pairs each acquire with a release in a
     * finally block, and any new caller should keep that pairing.
     */
    private val clearAllStatement: DeleteAllPreviewStatement = DeleteAllPreviewStatement(database)

    init {
        // These statements are built but not used by this DAO.
        DeletePreviewBySubDomainStatement(database)
        DeletePreviewByServiceIdStatement(database)
    }

    /**
     * Runs caller-supplied SQL and maps each row with readEntity. The query may select any subset
     * of the table's columns, and readEntity never looks up columns with other names. Fields whose
     * columns were not selected get null or zero instead of causing a throw. Rows keep cursor
     * order. The caller keeps ownership of query: it is never released here, unlike the pooled
     * queries in getAll and findByServiceId.
     */
    override fun rawQueryList(query: SupportSQLiteQuery): List<PreviewResultEntity> {
        // Throws if called from inside a suspending (coroutine) transaction. This blocking method
        // is meant to be called from plain, non-suspending code.
        database.assertNotSuspendingTransaction()
        // The cursor is opened before the try, so if query itself throws, there is nothing to
        // close.
        val cursor = query(database, query, false)
        try {
            // Capacity comes from cursor.count. With zero rows the loop below never runs and an
            // empty list is returned.
            val result = ArrayList<PreviewResultEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // readEntity resolves the column indices from the cursor's column names, then
                // reads the row the cursor currently points at.
                result.add(cursor.readEntity())
            }
            return result
        } finally {
            // Closing in finally frees the cursor even when readEntity throws part way through.
            // Rows mapped before the throw are lost along with the exception.
            cursor.close()
        }
    }

    /**
     * Keeping readEntity here as a Cursor extension lets it be called on any cursor without a DAO
     * instance.
     */
    companion object {
        // Columns missing from a raw query fall back to null or zero.
        fun Cursor.readEntity(): PreviewResultEntity {
            // Maps the row at the cursor's current position, so callers must first move the cursor
            // onto a row, as rawQueryList does with moveToNext. Every field below checks its index
            // for -1 before reading.
            val cursor = this
            // Each lookup returns the column's position in the cursor, or -1 when the query did
            // not select that name. Only the pairing of each index with the read of the same name
            // below matters, not the order of the lookups.
            val _cursorIndexOfServiceId: Int =
                getColumnIndex(cursor, "serviceId")
            val _cursorIndexOfCardType: Int =
                getColumnIndex(cursor, "cardType")
            val _cursorIndexOfSize: Int = getColumnIndex(cursor, "size")
            val _cursorIndexOfScore: Int = getColumnIndex(cursor, "score")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndex(cursor, "support_entry")
            val _cursorIndexOfParam: Int = getColumnIndex(cursor, "param")
            val _cursorIndexOfTimestamp: Int =
                getColumnIndex(cursor, "timestamp")
            val _cursorIndexOfIntentSrc: Int =
                getColumnIndex(cursor, "intentSrc")
            val _cursorIndexOfCapabilityID: Int =
                getColumnIndex(cursor, "capabilityID")
            val _cursorIndexOfHostPackage: Int =
                getColumnIndex(cursor, "hostPackage")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndex(cursor, "versionCode")
            val _cursorIndexOfName: Int = getColumnIndex(cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndex(cursor, "url")
            val _cursorIndexOfSubDomain: Int =
                getColumnIndex(cursor, "subDomain")
            val _cursorIndexOfDomain: Int = getColumnIndex(cursor, "domain")
            val _cursorIndexOfAvailable: Int =
                getColumnIndex(cursor, "available")
            val _cursorIndexOfIsParamsSendToSeedling: Int =
                getColumnIndex(cursor, "isParamsSendToSeedling")
            val _cursorIndexOfPolicyName: Int =
                getColumnIndex(cursor, "policyName")
            val _cursorIndexOfCannotFenroLia: Int =
                getColumnIndex(cursor, "cannotFenroLia")
            val _cursorIndexOfIntentCategory: Int =
                getColumnIndex(cursor, "intentCategory")
            val _cursorIndexOfExpireTime: Int =
                getColumnIndex(cursor, "expireTime")
            val _cursorIndexOfCreateTime: Int =
                getColumnIndex(cursor, "createTime")
            val _cursorIndexOfForceRebuildSeedling: Int =
                getColumnIndex(cursor, "forceRebuildSeedling")
            val _cursorIndexOfSeedlingUiPolicy: Int =
                getColumnIndex(cursor, "seedlingUiPolicy")
            val _cursorIndexOfServiceCategory: Int =
                getColumnIndex(cursor, "serviceCategory")
            val _cursorIndexOfChannelType: Int =
                getColumnIndex(cursor, "channelType")
            val _cursorIndexOfRebootClean: Int =
                getColumnIndex(cursor, "rebootClean")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndex(cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndex(cursor, "useTemplate")
            val _cursorIndexOfSortable: Int = getColumnIndex(cursor, "sortable")
            val _cursorIndexOfSeedlingCardOptions: Int =
                getColumnIndex(cursor, "seedlingCardOptions")
            val _cursorIndexOfBusinessData: Int =
                getColumnIndex(cursor, "businessData")
            val _cursorIndexOfIntentParams: Int =
                getColumnIndex(cursor, "intent_params")
            val _cursorIndexOfInstanceId: Int =
                getColumnIndex(cursor, "instanceId")
            val _cursorIndexOfAction: Int = getColumnIndex(cursor, "action")
            val _cursorIndexOfExtInfo: Int = getColumnIndex(cursor, "extInfo")
            val _cursorIndexOfLocationType: Int =
                getColumnIndex(cursor, "location_type")
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndex(cursor, "card_configs")
            // Nullable fields become null both when the column is absent (-1) and when the row
            // holds SQL NULL. The || short-circuits, so isNull is never called with -1. Example:
            // for SELECT serviceId FROM preview_debug_result, a row whose serviceId is 'a' yields
            // 'a' here, while size, param and every other string field become null.
            val _tmpServiceId: String?
            if (_cursorIndexOfServiceId == -1 || cursor.isNull(_cursorIndexOfServiceId)) {
                _tmpServiceId = null
            } else {
                _tmpServiceId = cursor.getString(_cursorIndexOfServiceId)
            }
            val _tmpCardType: Int
            // Non-null Int fields only test for an absent column. A present column holding NULL
            // goes straight to getInt with no isNull check, so the value then depends on how the
            // cursor handles NULL. Example: the same one-column query leaves cardType at 0.
            if (_cursorIndexOfCardType == -1) {
                _tmpCardType = 0
            } else {
                _tmpCardType = cursor.getInt(_cursorIndexOfCardType)
            }
            val _tmpSize: String?
            if (_cursorIndexOfSize == -1 || cursor.isNull(_cursorIndexOfSize)) {
                _tmpSize = null
            } else {
                _tmpSize = cursor.getString(_cursorIndexOfSize)
            }
            // score follows the Int rule but with a Float default: a missing column gives 0.0f,
            // never null.
            val _tmpScore: Float
            if (_cursorIndexOfScore == -1) {
                _tmpScore = 0.0f
            } else {
                _tmpScore = cursor.getFloat(_cursorIndexOfScore)
            }
            val _tmpSupportEntry: Int
            if (_cursorIndexOfSupportEntry == -1) {
                _tmpSupportEntry = 0
            } else {
                _tmpSupportEntry = cursor.getInt(_cursorIndexOfSupportEntry)
            }
            val _tmpParam: String?
            if (_cursorIndexOfParam == -1 || cursor.isNull(_cursorIndexOfParam)) {
                _tmpParam = null
            } else {
                _tmpParam = cursor.getString(_cursorIndexOfParam)
            }
            // timestamp is a non-null Long and defaults to 0L when its column was not selected.
            val _tmpTimestamp: Long
            if (_cursorIndexOfTimestamp == -1) {
                _tmpTimestamp = 0L
            } else {
                _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp)
            }
            // intentSrc, capabilityID and hostPackage are plain nullable strings. A selected
            // column holding NULL maps to null, exactly as if the column were missing.
            val _tmpIntentSrc: String?
            if (_cursorIndexOfIntentSrc == -1 || cursor.isNull(_cursorIndexOfIntentSrc)) {
                _tmpIntentSrc = null
            } else {
                _tmpIntentSrc = cursor.getString(_cursorIndexOfIntentSrc)
            }
            val _tmpCapabilityID: String?
            if (_cursorIndexOfCapabilityID == -1 || cursor.isNull(_cursorIndexOfCapabilityID)) {
                _tmpCapabilityID = null
            } else {
                _tmpCapabilityID = cursor.getString(_cursorIndexOfCapabilityID)
            }
            val _tmpHostPackage: String?
            if (_cursorIndexOfHostPackage == -1 || cursor.isNull(_cursorIndexOfHostPackage)) {
                _tmpHostPackage = null
            } else {
                _tmpHostPackage = cursor.getString(_cursorIndexOfHostPackage)
            }
            // versionCode is the nullable Long case. Absent or NULL gives null, and getLong runs
            // only otherwise, so null and a stored 0 stay distinct.
            val _tmpVersionCode: Long?
            if (_cursorIndexOfVersionCode == -1 || cursor.isNull(_cursorIndexOfVersionCode)) {
                _tmpVersionCode = null
            } else {
                _tmpVersionCode = cursor.getLong(_cursorIndexOfVersionCode)
            }
            val _tmpName: String?
            if (_cursorIndexOfName == -1 || cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null
            } else {
                _tmpName = cursor.getString(_cursorIndexOfName)
            }
            val _tmpUrl: String?
            if (_cursorIndexOfUrl == -1 || cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null
            } else {
                _tmpUrl = cursor.getString(_cursorIndexOfUrl)
            }
            val _tmpSubDomain: String?
            if (_cursorIndexOfSubDomain == -1 || cursor.isNull(_cursorIndexOfSubDomain)) {
                _tmpSubDomain = null
            } else {
                _tmpSubDomain = cursor.getString(_cursorIndexOfSubDomain)
            }
            val _tmpDomain: String?
            if (_cursorIndexOfDomain == -1 || cursor.isNull(_cursorIndexOfDomain)) {
                _tmpDomain = null
            } else {
                _tmpDomain = cursor.getString(_cursorIndexOfDomain)
            }
            // available and the Int flags after it share the absent-column default of 0. A raw
            // query that omits them therefore cannot be told apart from one that selected a stored
            // 0.
            val _tmpAvailable: Int
            if (_cursorIndexOfAvailable == -1) {
                _tmpAvailable = 0
            } else {
                _tmpAvailable = cursor.getInt(_cursorIndexOfAvailable)
            }
            val _tmpIsParamsSendToSeedling: Int
            if (_cursorIndexOfIsParamsSendToSeedling == -1) {
                _tmpIsParamsSendToSeedling = 0
            } else {
                _tmpIsParamsSendToSeedling = cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
            }
            val _tmpPolicyName: String?
            if (_cursorIndexOfPolicyName == -1 || cursor.isNull(_cursorIndexOfPolicyName)) {
                _tmpPolicyName = null
            } else {
                _tmpPolicyName = cursor.getString(_cursorIndexOfPolicyName)
            }
            // cannotFenroLia is kept as an Int, not a Boolean. Whatever integer the row stores
            // passes through unchanged, and absence gives 0.
            val _tmpCannotFenroLia: Int
            if (_cursorIndexOfCannotFenroLia == -1) {
                _tmpCannotFenroLia = 0
            } else {
                _tmpCannotFenroLia = cursor.getInt(_cursorIndexOfCannotFenroLia)
            }
            val _tmpIntentCategory: Int
            if (_cursorIndexOfIntentCategory == -1) {
                _tmpIntentCategory = 0
            } else {
                _tmpIntentCategory = cursor.getInt(_cursorIndexOfIntentCategory)
            }
            // expireTime and createTime default to 0L when absent. Code comparing times from a
            // raw-query result must treat 0L as possibly unselected rather than stored.
            val _tmpExpireTime: Long
            if (_cursorIndexOfExpireTime == -1) {
                _tmpExpireTime = 0L
            } else {
                _tmpExpireTime = cursor.getLong(_cursorIndexOfExpireTime)
            }
            val _tmpCreateTime: Long
            if (_cursorIndexOfCreateTime == -1) {
                _tmpCreateTime = 0L
            } else {
                _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime)
            }
            val _tmpForceRebuildSeedling: Int
            if (_cursorIndexOfForceRebuildSeedling == -1) {
                _tmpForceRebuildSeedling = 0
            } else {
                _tmpForceRebuildSeedling = cursor.getInt(_cursorIndexOfForceRebuildSeedling)
            }
            val _tmpSeedlingUiPolicy: Int
            if (_cursorIndexOfSeedlingUiPolicy == -1) {
                _tmpSeedlingUiPolicy = 0
            } else {
                _tmpSeedlingUiPolicy = cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
            }
            val _tmpServiceCategory: Int
            if (_cursorIndexOfServiceCategory == -1) {
                _tmpServiceCategory = 0
            } else {
                _tmpServiceCategory = cursor.getInt(_cursorIndexOfServiceCategory)
            }
            val _tmpChannelType: Int
            if (_cursorIndexOfChannelType == -1) {
                _tmpChannelType = 0
            } else {
                _tmpChannelType = cursor.getInt(_cursorIndexOfChannelType)
            }
            val _tmpRebootClean: Int
            if (_cursorIndexOfRebootClean == -1) {
                _tmpRebootClean = 0
            } else {
                _tmpRebootClean = cursor.getInt(_cursorIndexOfRebootClean)
            }
            val _tmpSeedlingType: Int
            if (_cursorIndexOfSeedlingType == -1) {
                _tmpSeedlingType = 0
            } else {
                _tmpSeedlingType = cursor.getInt(_cursorIndexOfSeedlingType)
            }
            val _tmpUseTemplate: Int
            if (_cursorIndexOfUseTemplate == -1) {
                _tmpUseTemplate = 0
            } else {
                _tmpUseTemplate = cursor.getInt(_cursorIndexOfUseTemplate)
            }
            val _tmpSortable: Int
            if (_cursorIndexOfSortable == -1) {
                _tmpSortable = 0
            } else {
                _tmpSortable = cursor.getInt(_cursorIndexOfSortable)
            }
            // seedlingCardOptions, businessData and intent_params are returned as raw strings. No
            // parsing happens here, so interpreting their content is left to whoever reads the
            // entity.
            val _tmpSeedlingCardOptions: String?
            if (_cursorIndexOfSeedlingCardOptions == -1 || cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
                _tmpSeedlingCardOptions = null
            } else {
                _tmpSeedlingCardOptions = cursor.getString(_cursorIndexOfSeedlingCardOptions)
            }
            val _tmpBusinessData: String?
            if (_cursorIndexOfBusinessData == -1 || cursor.isNull(_cursorIndexOfBusinessData)) {
                _tmpBusinessData = null
            } else {
                _tmpBusinessData = cursor.getString(_cursorIndexOfBusinessData)
            }
            val _tmpIntentParams: String?
            if (_cursorIndexOfIntentParams == -1 || cursor.isNull(_cursorIndexOfIntentParams)) {
                _tmpIntentParams = null
            } else {
                _tmpIntentParams = cursor.getString(_cursorIndexOfIntentParams)
            }
            // instanceId is the second nullable Long and follows the same null-or-getLong rule as
            // versionCode.
            val _tmpInstanceId: Long?
            if (_cursorIndexOfInstanceId == -1 || cursor.isNull(_cursorIndexOfInstanceId)) {
                _tmpInstanceId = null
            } else {
                _tmpInstanceId = cursor.getLong(_cursorIndexOfInstanceId)
            }
            val _tmpAction: String?
            if (_cursorIndexOfAction == -1 || cursor.isNull(_cursorIndexOfAction)) {
                _tmpAction = null
            } else {
                _tmpAction = cursor.getString(_cursorIndexOfAction)
            }
            val _tmpExtInfo: String?
            if (_cursorIndexOfExtInfo == -1 || cursor.isNull(_cursorIndexOfExtInfo)) {
                _tmpExtInfo = null
            } else {
                _tmpExtInfo = cursor.getString(_cursorIndexOfExtInfo)
            }
            // A raw query must expose location_type under this exact snake_case name, as with
            // support_entry, intent_params and card_configs. A column aliased to locationType is
            // not matched, and the field falls back to 0.
            val _tmpLocationType: Int
            if (_cursorIndexOfLocationType == -1) {
                _tmpLocationType = 0
            } else {
                _tmpLocationType = cursor.getInt(_cursorIndexOfLocationType)
            }
            // card_configs is the last field read. The order of these reads does not change the
            // result, since each one reads its own index of the same row.
            val _tmpCardConfigs: String?
            if (_cursorIndexOfCardConfigs == -1 || cursor.isNull(_cursorIndexOfCardConfigs)) {
                _tmpCardConfigs = null
            } else {
                _tmpCardConfigs = cursor.getString(_cursorIndexOfCardConfigs)
            }
            // Arguments are positional and must follow PreviewResultEntity's constructor order.
            // Swapping two fields of the same type, such as two Ints, would still compile but put
            // values in the wrong fields.
            return PreviewResultEntity(
                _tmpServiceId,
                _tmpCardType,
                _tmpSize,
                _tmpScore,
                _tmpSupportEntry,
                _tmpParam,
                _tmpTimestamp,
                _tmpIntentSrc,
                _tmpCapabilityID,
                _tmpHostPackage,
                _tmpVersionCode,
                _tmpName,
                _tmpUrl,
                _tmpSubDomain,
                _tmpDomain,
                _tmpAvailable,
                _tmpIsParamsSendToSeedling,
                _tmpPolicyName,
                _tmpCannotFenroLia,
                _tmpIntentCategory,
                _tmpExpireTime,
                _tmpCreateTime,
                _tmpForceRebuildSeedling,
                _tmpSeedlingUiPolicy,
                _tmpServiceCategory,
                _tmpChannelType,
                _tmpRebootClean,
                _tmpSeedlingType,
                _tmpUseTemplate,
                _tmpSortable,
                _tmpSeedlingCardOptions,
                _tmpBusinessData,
                _tmpIntentParams,
                _tmpInstanceId,
                _tmpAction,
                _tmpExtInfo,
                _tmpLocationType,
                _tmpCardConfigs,
            )
        }
    }

    /**
     * Reads the whole table with a fixed SELECT *. Unlike readEntity, it requires every mapped
     * column to exist: getColumnIndexOrThrow throws before any row is read if one is missing. The
     * SQL has no ORDER BY, so row order is not fixed by the query. An empty table yields an empty
     * list.
     */
    override fun getAll(): List<PreviewResultEntity> {
        // Takes a pooled query object with zero bind arguments. It goes back to the pool through
        // release in the finally block.
        val _sql = RoomSQLiteQuery.acquire("select * from preview_debug_result", 0)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _sql, false)
        try {
            // Indices are resolved once per call, before the loop, and reused for every row. A
            // lookup failure here means the table lacks a column this mapping expects.
            val _cursorIndexOfServiceId: Int =
                getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfCardType: Int =
                getColumnIndexOrThrow(_cursor, "cardType")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
            val _cursorIndexOfTimestamp: Int =
                getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfIntentSrc: Int =
                getColumnIndexOrThrow(_cursor, "intentSrc")
            val _cursorIndexOfCapabilityID: Int =
                getColumnIndexOrThrow(_cursor, "capabilityID")
            val _cursorIndexOfHostPackage: Int =
                getColumnIndexOrThrow(_cursor, "hostPackage")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfSubDomain: Int =
                getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfAvailable: Int =
                getColumnIndexOrThrow(_cursor, "available")
            val _cursorIndexOfIsParamsSendToSeedling: Int =
                getColumnIndexOrThrow(_cursor, "isParamsSendToSeedling")
            val _cursorIndexOfPolicyName: Int =
                getColumnIndexOrThrow(_cursor, "policyName")
            val _cursorIndexOfCannotFenroLia: Int =
                getColumnIndexOrThrow(_cursor, "cannotFenroLia")
            val _cursorIndexOfIntentCategory: Int =
                getColumnIndexOrThrow(_cursor, "intentCategory")
            val _cursorIndexOfExpireTime: Int =
                getColumnIndexOrThrow(_cursor, "expireTime")
            val _cursorIndexOfCreateTime: Int =
                getColumnIndexOrThrow(_cursor, "createTime")
            val _cursorIndexOfForceRebuildSeedling: Int =
                getColumnIndexOrThrow(_cursor, "forceRebuildSeedling")
            val _cursorIndexOfSeedlingUiPolicy: Int =
                getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
            val _cursorIndexOfServiceCategory: Int =
                getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType: Int =
                getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfRebootClean: Int =
                getColumnIndexOrThrow(_cursor, "rebootClean")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndexOrThrow(_cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndexOrThrow(_cursor, "useTemplate")
            val _cursorIndexOfSortable: Int =
                getColumnIndexOrThrow(_cursor, "sortable")
            val _cursorIndexOfSeedlingCardOptions: Int =
                getColumnIndexOrThrow(_cursor, "seedlingCardOptions")
            val _cursorIndexOfBusinessData: Int =
                getColumnIndexOrThrow(_cursor, "businessData")
            val _cursorIndexOfIntentParams: Int =
                getColumnIndexOrThrow(_cursor, "intent_params")
            val _cursorIndexOfInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "instanceId")
            val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
            val _cursorIndexOfExtInfo: Int =
                getColumnIndexOrThrow(_cursor, "extInfo")
            val _cursorIndexOfLocationType: Int =
                getColumnIndexOrThrow(_cursor, "location_type")
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndexOrThrow(_cursor, "card_configs")
            // Presized to the row count, so adding every row needs no regrowth.
            val _result: MutableList<PreviewResultEntity> = ArrayList<PreviewResultEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: PreviewResultEntity
                // Per-row reads mirror readEntity, except that no index can be -1 here, so only
                // the nullable fields check isNull.
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                // Non-null columns are read without an isNull check. The column is always present
                // here, so there is no 0 default for absence, only the cursor's own result for a
                // NULL value.
                val _tmpCardType: Int
                _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
                val _tmpSize: String?
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize)
                }
                val _tmpScore: Float
                _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpParam: String?
                if (_cursor.isNull(_cursorIndexOfParam)) {
                    _tmpParam = null
                } else {
                    _tmpParam = _cursor.getString(_cursorIndexOfParam)
                }
                val _tmpTimestamp: Long
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                val _tmpIntentSrc: String?
                if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
                    _tmpIntentSrc = null
                } else {
                    _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
                }
                val _tmpCapabilityID: String?
                if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
                    _tmpCapabilityID = null
                } else {
                    _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
                }
                val _tmpHostPackage: String?
                if (_cursor.isNull(_cursorIndexOfHostPackage)) {
                    _tmpHostPackage = null
                } else {
                    _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
                }
                // versionCode keeps its isNull check, so a stored NULL stays null rather than
                // becoming 0L.
                val _tmpVersionCode: Long?
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
                }
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpAvailable: Int
                _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
                val _tmpIsParamsSendToSeedling: Int
                _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
                val _tmpPolicyName: String?
                if (_cursor.isNull(_cursorIndexOfPolicyName)) {
                    _tmpPolicyName = null
                } else {
                    _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
                }
                val _tmpCannotFenroLia: Int
                _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
                val _tmpIntentCategory: Int
                _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
                val _tmpExpireTime: Long
                _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpForceRebuildSeedling: Int
                _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
                val _tmpSeedlingUiPolicy: Int
                _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
                val _tmpServiceCategory: Int
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpRebootClean: Int
                _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
                val _tmpSeedlingType: Int
                _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
                val _tmpUseTemplate: Int
                _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
                val _tmpSortable: Int
                _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
                val _tmpSeedlingCardOptions: String?
                if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
                    _tmpSeedlingCardOptions = null
                } else {
                    _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
                }
                val _tmpBusinessData: String?
                if (_cursor.isNull(_cursorIndexOfBusinessData)) {
                    _tmpBusinessData = null
                } else {
                    _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
                }
                val _tmpIntentParams: String?
                if (_cursor.isNull(_cursorIndexOfIntentParams)) {
                    _tmpIntentParams = null
                } else {
                    _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
                }
                // instanceId is checked with isNull first, so a NULL value maps to null and not
                // 0L.
                val _tmpInstanceId: Long?
                if (_cursor.isNull(_cursorIndexOfInstanceId)) {
                    _tmpInstanceId = null
                } else {
                    _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
                }
                val _tmpAction: String?
                if (_cursor.isNull(_cursorIndexOfAction)) {
                    _tmpAction = null
                } else {
                    _tmpAction = _cursor.getString(_cursorIndexOfAction)
                }
                val _tmpExtInfo: String?
                if (_cursor.isNull(_cursorIndexOfExtInfo)) {
                    _tmpExtInfo = null
                } else {
                    _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
                }
                val _tmpLocationType: Int
                _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType)
                val _tmpCardConfigs: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                    _tmpCardConfigs = null
                } else {
                    _tmpCardConfigs = _cursor.getString(_cursorIndexOfCardConfigs)
                }
                // Uses the same positional constructor call as readEntity. A new column must go
                // into the same slot in all three mappings, and into each method's index lookups.
                _item =
                    PreviewResultEntity(_tmpServiceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpLocationType,_tmpCardConfigs)
                _result.add(_item)
            }
            // Returned from inside the try, but the finally block still closes the cursor and
            // releases the query before the caller receives the list.
            return _result
        } finally {
            // The cursor is closed before the query is released. Both steps run on every exit
            // path, including a throw from getColumnIndexOrThrow.
            _cursor.close()
            // After release, the pooled query may be handed to another caller, so _sql must not be
            // used past this point.
            _sql.release()
        }
    }

    /**
     * Inserts the whole list in one transaction: either every row is committed or, if the adapter
     * throws, none are. The returned LongArray comes directly from the adapter, and how conflicts
     * are handled is decided there, not here. Example: inserting three entities commits once,
     * after the third insert succeeds.
     */
    override fun insertAll(list: ArrayList<PreviewResultEntity>): LongArray {
        database.assertNotSuspendingTransaction()
        // beginTransaction comes before the try, so endTransaction in the finally block only runs
        // for a transaction that actually started.
        database.beginTransaction()
        try {
            // The adapter's result is held in _result so it can be returned only after success has
            // been marked.
            val _result = insertionAdapter.insertAndReturnIdsArray(list)
            // Marking success before endTransaction is what makes endTransaction commit. If
            // insertAndReturnIdsArray throws, this line is skipped and endTransaction rolls back.
            database.setTransactionSuccessful()
            return _result
        } finally {
            // Always runs. It commits when success was marked and rolls back otherwise, so a
            // failed insertAll leaves the table unchanged.
            database.endTransaction()
        }
    }

    /**
     * Deletes every row through the shared statement and returns executeUpdateDelete's count of
     * affected rows. Example: with 5 rows stored, clear returns 5, and an immediate second call
     * returns 0.
     */
    override fun clear(): Int {
        database.assertNotSuspendingTransaction()
        // Acquired before the outer try, so the outer finally only releases a statement this call
        // actually holds.
        val _stmt: SupportSQLiteStatement = clearAllStatement.acquire()
        try {
            // The transaction sits inside the statement's try. If beginTransaction or the delete
            // throws, the outer finally still releases the statement.
            database.beginTransaction()
            try {
                // The deleted-row count is captured before commit and returned once endTransaction
                // has run in the finally block.
                val _result = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return _result
            } finally {
                // The transaction ends before the statement is released, so the delete is
                // committed or rolled back first.
                database.endTransaction()
            }
        } finally {
            // Runs whether the delete succeeded or threw, so the statement is free for the next
            // clear call.
            clearAllStatement.release(_stmt)
        }
    }

    /**
     * Finds rows whose serviceId equals the argument and maps only the first one. If several rows
     * share a serviceId, the rest are ignored, and the SQL has no ORDER BY to decide which one
     * comes first. Returns null when no row matches.
     */
    override fun findByServiceId(serviceId: String?): PreviewResultEntity? {
        // One bind slot for the single ? placeholder; the count must match the number of
        // placeholders in the SQL.
        val _sql = RoomSQLiteQuery.acquire("select * from preview_debug_result where serviceId = ?", 1)
        // Bind positions start at 1, matching SQLite's numbering of ? parameters.
        var _argIndex = 1
        // A null serviceId binds SQL NULL. Under SQL comparison rules, serviceId = NULL is never
        // true, so a null serviceId matches no rows and the method returns null.
        if (serviceId == null) {
            _sql.bindNull(_argIndex)
        } else {
            // The value is bound as an argument rather than spliced into the SQL text. Quote
            // characters in serviceId are therefore matched literally and never become part of the
            // statement.
            _sql.bindString(_argIndex, serviceId)
        }
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _sql, false)
        try {
            // Lookups use the throwing variant before moveToFirst. A mismatch between this SELECT
            // * and the mapping therefore fails even when no row matches.
            val _cursorIndexOfServiceId: Int =
                getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfCardType: Int =
                getColumnIndexOrThrow(_cursor, "cardType")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
            val _cursorIndexOfSupportEntry: Int =
                getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
            val _cursorIndexOfTimestamp: Int =
                getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfIntentSrc: Int =
                getColumnIndexOrThrow(_cursor, "intentSrc")
            val _cursorIndexOfCapabilityID: Int =
                getColumnIndexOrThrow(_cursor, "capabilityID")
            val _cursorIndexOfHostPackage: Int =
                getColumnIndexOrThrow(_cursor, "hostPackage")
            val _cursorIndexOfVersionCode: Int =
                getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfSubDomain: Int =
                getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfAvailable: Int =
                getColumnIndexOrThrow(_cursor, "available")
            val _cursorIndexOfIsParamsSendToSeedling: Int =
                getColumnIndexOrThrow(_cursor, "isParamsSendToSeedling")
            val _cursorIndexOfPolicyName: Int =
                getColumnIndexOrThrow(_cursor, "policyName")
            val _cursorIndexOfCannotFenroLia: Int =
                getColumnIndexOrThrow(_cursor, "cannotFenroLia")
            val _cursorIndexOfIntentCategory: Int =
                getColumnIndexOrThrow(_cursor, "intentCategory")
            val _cursorIndexOfExpireTime: Int =
                getColumnIndexOrThrow(_cursor, "expireTime")
            val _cursorIndexOfCreateTime: Int =
                getColumnIndexOrThrow(_cursor, "createTime")
            val _cursorIndexOfForceRebuildSeedling: Int =
                getColumnIndexOrThrow(_cursor, "forceRebuildSeedling")
            val _cursorIndexOfSeedlingUiPolicy: Int =
                getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
            val _cursorIndexOfServiceCategory: Int =
                getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType: Int =
                getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfRebootClean: Int =
                getColumnIndexOrThrow(_cursor, "rebootClean")
            val _cursorIndexOfSeedlingType: Int =
                getColumnIndexOrThrow(_cursor, "seedlingType")
            val _cursorIndexOfUseTemplate: Int =
                getColumnIndexOrThrow(_cursor, "useTemplate")
            val _cursorIndexOfSortable: Int =
                getColumnIndexOrThrow(_cursor, "sortable")
            val _cursorIndexOfSeedlingCardOptions: Int =
                getColumnIndexOrThrow(_cursor, "seedlingCardOptions")
            val _cursorIndexOfBusinessData: Int =
                getColumnIndexOrThrow(_cursor, "businessData")
            val _cursorIndexOfIntentParams: Int =
                getColumnIndexOrThrow(_cursor, "intent_params")
            val _cursorIndexOfInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "instanceId")
            val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
            val _cursorIndexOfExtInfo: Int =
                getColumnIndexOrThrow(_cursor, "extInfo")
            val _cursorIndexOfLocationType: Int =
                getColumnIndexOrThrow(_cursor, "location_type")
            val _cursorIndexOfCardConfigs: Int =
                getColumnIndexOrThrow(_cursor, "card_configs")
            // Declared without a value and assigned on exactly one of the two branches below, so
            // the compiler checks that every path sets it.
            val _result: PreviewResultEntity?
            if (_cursor.moveToFirst()) {
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                // cardType, like every non-null Int in this method, is read with getInt and no
                // isNull check.
                val _tmpCardType: Int
                _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
                val _tmpSize: String?
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize)
                }
                val _tmpScore: Float
                _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpParam: String?
                if (_cursor.isNull(_cursorIndexOfParam)) {
                    _tmpParam = null
                } else {
                    _tmpParam = _cursor.getString(_cursorIndexOfParam)
                }
                val _tmpTimestamp: Long
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                val _tmpIntentSrc: String?
                if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
                    _tmpIntentSrc = null
                } else {
                    _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
                }
                val _tmpCapabilityID: String?
                if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
                    _tmpCapabilityID = null
                } else {
                    _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
                }
                val _tmpHostPackage: String?
                if (_cursor.isNull(_cursorIndexOfHostPackage)) {
                    _tmpHostPackage = null
                } else {
                    _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
                }
                val _tmpVersionCode: Long?
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
                }
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpAvailable: Int
                _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
                val _tmpIsParamsSendToSeedling: Int
                _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
                val _tmpPolicyName: String?
                if (_cursor.isNull(_cursorIndexOfPolicyName)) {
                    _tmpPolicyName = null
                } else {
                    _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
                }
                val _tmpCannotFenroLia: Int
                _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
                val _tmpIntentCategory: Int
                _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
                val _tmpExpireTime: Long
                _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpForceRebuildSeedling: Int
                _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
                val _tmpSeedlingUiPolicy: Int
                _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
                val _tmpServiceCategory: Int
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpRebootClean: Int
                _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
                val _tmpSeedlingType: Int
                _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
                val _tmpUseTemplate: Int
                _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
                val _tmpSortable: Int
                _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
                val _tmpSeedlingCardOptions: String?
                if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
                    _tmpSeedlingCardOptions = null
                } else {
                    _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
                }
                val _tmpBusinessData: String?
                if (_cursor.isNull(_cursorIndexOfBusinessData)) {
                    _tmpBusinessData = null
                } else {
                    _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
                }
                val _tmpIntentParams: String?
                if (_cursor.isNull(_cursorIndexOfIntentParams)) {
                    _tmpIntentParams = null
                } else {
                    _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
                }
                val _tmpInstanceId: Long?
                if (_cursor.isNull(_cursorIndexOfInstanceId)) {
                    _tmpInstanceId = null
                } else {
                    _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
                }
                val _tmpAction: String?
                if (_cursor.isNull(_cursorIndexOfAction)) {
                    _tmpAction = null
                } else {
                    _tmpAction = _cursor.getString(_cursorIndexOfAction)
                }
                val _tmpExtInfo: String?
                if (_cursor.isNull(_cursorIndexOfExtInfo)) {
                    _tmpExtInfo = null
                } else {
                    _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
                }
                val _tmpLocationType: Int
                _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType)
                val _tmpCardConfigs: String?
                if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
                    _tmpCardConfigs = null
                } else {
                    _tmpCardConfigs = _cursor.getString(_cursorIndexOfCardConfigs)
                }
                // Uses the same constructor order as readEntity and getAll; keep all three in
                // step.
                _result =
                    PreviewResultEntity(_tmpServiceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpLocationType,_tmpCardConfigs)
            } else {
                // Reached only when moveToFirst found no row.
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed and the query released on every exit, including when mapping
            // the row throws.
            _cursor.close()
            _sql.release()
        }
    }
}
