/*
 * Content provider that accepts tracking events through insert and bulkInsert. It checks the
 * caller, parses the data string into a map and hands the upload to the cached thread pool. The
 * URI path chooses technology or business reporting, and a non-empty log tag chooses the tagged
 * variant. Query, update and delete do nothing, and insert always returns null, so callers get no
 * result back.
 */
package com.oplus.ums.common.track

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Process
import com.oplus.ums.common.entrance.filterEntrances
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import garsatia.app.bean.Entrance
import java.util.Collections

/**
 * 用来接收上报的统计事件
 */
class TrackProvider() : ContentProvider() {
    /**
     * Caches UIDs that have passed the check, so later calls skip the package lookup. Entries are
     * never removed, and the list is synchronized across binder threads.
     */
    private val whiteUid: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    companion object {
        private const val TAG = "TrackProvider"
        private const val AUTHORITY = "com.oplus.pantanal.ums.track"
        private const val SDK_TRACK_TECHNOLOGY_PATH = "technology"
        private const val SDK_TRACK_BUSINESS_PATH = "business"
        private const val EVENT_ID_KEY = "eventId"
        private const val LOG_TAG_KEY = "logTag"
        private const val DATA_KEY = "data"
        private const val URI_KEY = "uri"
        private const val MATCHER_CODE_TECHNOLOGY = 1
        private const val MATCHER_CODE_BUSINESS = 2
    }

    /**
     * Runs at construction, before any call, so the matcher knows both paths; any other path
     * matches NO_MATCH.
     */
    init {
        uriMatcher.addURI(AUTHORITY, SDK_TRACK_TECHNOLOGY_PATH, MATCHER_CODE_TECHNOLOGY)
        uriMatcher.addURI(AUTHORITY, SDK_TRACK_BUSINESS_PATH, MATCHER_CODE_BUSINESS)
    }

    /**
     * Allows the provider's own UID, or a caller whose package is among the filtered Entrance
     * names; all other callers are logged and refused.
     */
    private fun checkCallingPermission(): Boolean {
        val callingApp = Binder.getCallingUid()
        if (whiteUid.contains(callingApp)) return true
        // callingPackage describes the current binder call, so this check must run on the calling
        // thread, before any hand-off to a pool.
        val packageName = callingPackage
        val whiteList = Entrance.values().filterEntrances()
        if (Process.myUid() == callingApp || whiteList.contains(packageName)) {
            whiteUid.add(callingApp)
            return true
        }
        LogUtils2.warn(TAG, "checkCallingPermission, $packageName no permission")
        return false
    }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // A refused caller and null values both return null, the same result as success, so
        // callers cannot tell these cases apart.
        if (!checkCallingPermission()) return null
        if (values == null) {
            return null
        }

        val eventId = values.getAsString(EVENT_ID_KEY)
        val logTag = values.getAsString(LOG_TAG_KEY)
        val dataStr = values.getAsString(DATA_KEY) ?: return null
        // An event without data is rejected above.
        val data = getDataMap(dataStr)
        LogUtils2.debug(TAG, "call upload track, eventId:$eventId")
        // An unmatched URI gives NO_MATCH. insertInternal still queues a task, but that task
        // matches neither branch and uploads nothing.
        val matchCode = uriMatcher.match(uri)
        // eventId is asserted non-null, so values without the eventId key throw here.
        insertInternal(matchCode, eventId!!, logTag, data)
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        LogUtils2.debug(TAG, "call upload track bulkInsert")
        // A refused caller gets 0, and nothing is queued.
        if (!checkCallingPermission()) return 0
        for (contentValues in values) {
            val eventId = contentValues.getAsString(EVENT_ID_KEY)
            val logTag = contentValues.getAsString(LOG_TAG_KEY)
            // Entries without data are skipped, but they are still counted in the returned size.
            val dataStr = contentValues.getAsString(DATA_KEY) ?: continue
            val data = getDataMap(dataStr)
            val uriStr = contentValues.getAsString(URI_KEY)
            LogUtils2.debug(TAG, "upload track, eventId:$eventId")
            // Each entry carries its own target URI under the uri key, so one batch can mix
            // technology and business events; the batch URI itself is never matched.
            val matchCode = uriMatcher.match(Uri.parse(uriStr))
            insertInternal(matchCode, eventId!!, logTag, data)
        }
        return values.size
    }

    /**
     * Expects "{k=v,k=v}". Example: "{a=1, b=2}" becomes {a=1, b=2}. Parts without "=" are
     * dropped, text after a second "=" is lost, later duplicate keys overwrite earlier ones, and
     * a string shorter than two characters gives an empty map.
     */
    private fun getDataMap(data: String): Map<String, String> {
        val dataMap = HashMap<String, String>()
        if (data.length < 2) return dataMap
        // 去掉首尾的括号后按 "," 和 "=" 拆分键值对
        val dataStr = data.substring(1, (data.length) - 1)
        // Trimming applies to each comma-separated piece only, so "{a =1}" stores the key "a "
        // with its trailing space.
        val dataArray = dataStr.split(",")
        val list = mutableListOf<String>()
        dataArray.forEach {
            list.add(it.trim())
        }
        list.forEach { pair ->
            pair.split("=").also { keyValue ->
                if (keyValue.size > 1) {
                    dataMap[keyValue[0]] = keyValue[1]
                }
            }
        }
        return dataMap
    }

    private fun insertInternal(
        matchCode: Int,
        eventId: String,
        logTag: String?,
        data: Map<String, String>,
    ) {
        // Only plain values are captured, so the upload runs off the binder thread after the
        // caller check is done.
        ThreadPools.execute2 {
            // Codes other than the two registered ones fall through this when with no action.
            when (matchCode) {
                MATCHER_CODE_TECHNOLOGY -> {
                    // logTag为空时按不带标签的方式上报
                    if (logTag.isNullOrEmpty()) {
                        TrackUtil.uploadUbiquitousEvent(UmsEnv.applicationContext, eventId, data)
                    } else {
                        TrackUtil.uploadUbiquitousEventWithTag(UmsEnv.applicationContext, logTag, eventId, data)
                    }
                }
                MATCHER_CODE_BUSINESS -> {
                    // logTag为空时按不带标签的方式上报
                    if (logTag.isNullOrEmpty()) {
                        TrackUtil.uploadBusinessEvent(UmsEnv.applicationContext, eventId, data)
                    } else {
                        TrackUtil.uploadBusinessEventWithTag(UmsEnv.applicationContext, logTag, eventId, data)
                    }
                }
            }
        }
    }
}
