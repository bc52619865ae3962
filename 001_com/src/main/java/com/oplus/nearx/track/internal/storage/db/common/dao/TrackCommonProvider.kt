/*
 * Serves the remote proxy's requests inside the process that owns the database. The standard
 * insert, query, update, delete and getType entry points do nothing and return null or 0; all work
 * goes through call(). call picks a private helper by method name. Each helper decodes JSON from
 * the extras, delegates to the local DAO, and packs any query result into a Bundle. Unknown
 * methods, missing extras, unreadable JSON and thrown errors all produce a null reply.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getLongValue
import com.oplus.nearx.track.internal.ext.getStringValue
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.LogHelper
import org.json.JSONObject

class TrackCommonProvider : BaseStorageProvider() {
    /**
     * Lazy, so the local DAO is first fetched when a request arrives, not when the provider is
     * created.
     */
    private val commonDao by lazy { TrackCommonDbManager.localCommonDao.value }

    /**
     * These CRUD overrides are placeholders. Data only moves through call().
     */
    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int = 0

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int = 0

    /**
     * These method strings must match the names TrackCommonDaoRemoteProxy sends.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return try {
            when (method) {
                "saveAppIds" -> {
                    saveAppIds(extras)
                }
                "queryAppIds" -> {
                    queryAppIds()
                }
                "saveAppConfig" -> {
                    saveAppConfig(extras)
                }
                "saveCustomHead" -> {
                    saveCustomHead(extras)
                }
                "queryAppConfig" -> {
                    queryAppConfig(extras)
                }
                else -> {
                    null
                }
            }
        } catch (e: Throwable) {
            // Any exception from a helper or the DAO becomes a null reply. The caller sees this
            // the same way as an unknown method.
            LogHelper.logger.log(
                TAG, "call: method=$method, error=$e"
            )
            null
        }
    }

    override fun getType(uri: Uri): String? = null

    private fun saveAppIds(extras: Bundle?): Bundle? {
        if (extras == null) return null
        val appIdsJson = extras.getStringValue("appIds") ?: return null
        LogHelper.logger.log(
            TAG, "saveAppIds: appIdsJson=${appIdsJson}"
        )
        // Fields missing from the JSON read as 0 through optLong, so {"appId":5} becomes AppIds(0,
        // 5, 0, 0). A parse error ends the request without writing anything.
        val appIds = try {
            JSONObject(appIdsJson).run {
                AppIds(
                    optLong("_id"), optLong("appId"),
                    optLong("createTime"), optLong("updateTime")
                )
            }
        } catch (e: Throwable) {
            null
        } ?: return null

        // Save helpers always reply null. The proxy ignores the reply.
        commonDao.saveAppIds(appIds)
        return null
    }

    private fun queryAppIds(): Bundle? {
        val result = commonDao.queryAppIds() ?: return null
        LogHelper.logger.log(
            TAG, "queryAppIds: result=$result"
        )
        return Bundle().apply {
            // Unboxes Array<Long> into a primitive LongArray for the Bundle, under the key the
            // proxy reads.
            val longArray = LongArray(result.size) { i ->
                result[i]
            }
            putLongArray("appIdsArray", longArray)
        }
    }

    private fun saveAppConfig(extras: Bundle?): Bundle? {
        if (extras == null) return null
        val appConfigJson = extras.getStringValue("appConfig") ?: return null
        LogHelper.logger.log(
            TAG, "saveAppConfig: appConfigJson=${appConfigJson}"
        )
        // If fromJson gives null, the request ends without touching the DAO.
        val appConfig = AppConfig.fromJson(appConfigJson) ?: return null
        commonDao.saveAppConfig(appConfig)
        return null
    }

    private fun saveCustomHead(extras: Bundle?): Bundle? {
        if (extras == null) return null
        val appConfigJson = extras.getStringValue("appConfig") ?: return null
        LogHelper.logger.log(
            TAG, "saveCustomHead: appConfigJson=${appConfigJson}"
        )
        val appConfig = AppConfig.fromJson(appConfigJson) ?: return null
        // Routed to saveCustomHead, which writes customHead even when blank, unlike saveAppConfig.
        commonDao.saveCustomHead(appConfig)
        return null
    }

    private fun queryAppConfig(extras: Bundle?): Bundle? {
        if (extras == null) return null
        // Reads the id from the key the proxy writes with putLong.
        val appId = extras.getLongValue("appId")
        LogHelper.logger.log(
            TAG, "queryAppConfig: appId=$appId"
        )
        // When no row exists, the reply is null, which the proxy turns into a null AppConfig.
        val result = commonDao.queryAppConfig(appId) ?: return null
        // The row is re-encoded as a JSON string, the same form the proxy decodes with
        // AppConfig.fromJson.
        val json = AppConfig.toJson(result).toString()
        LogHelper.logger.log(
            TAG, "queryAppConfig: result=$json"
        )
        val bundle = Bundle()
        bundle.putString("appConfig", json)
        return bundle
    }

    companion object {
        private const val TAG = "TrackCommonProvider"
    }
}
