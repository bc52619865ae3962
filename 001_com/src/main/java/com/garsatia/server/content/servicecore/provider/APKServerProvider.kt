/*
 * Serves service-capability data to other apps through a content provider, and only while
 * MainSwitchStatusHelper reports the main switch as on. query returns cursors from
 * SafeServiceInfoRepository, either for the given keys or for every entry. call resolves one
 * "packageName.capKey" entry through a chain of sources: the repository first, then the in-memory
 * RecentItemLog list, then the on-disk cache with a seven-day freshness window, and finally a
 * blocking SeedlingApi request. Results fetched from the cloud are written back into the recent
 * list and the cache for later calls. Insert, update, delete and getType do nothing.
 */
package com.garsatia.server.content.servicecore.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import apkcache.ApkCacheHolder
import cloud.CloudEntityManager
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.ploy.http.Capability
import com.garsatia.server.connect.ploy.http.QueryApkServiceRequest
import com.garsatia.server.connect.ploy.http.QueryApkServiceResponse
import com.garsatia.server.connect.ploy.http.SeedlingApi
import app.service.entity.ApkServiceCacheEntity
import executor.ExecutorProvider
import freeze.FreezeManager2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.card.util.RecentItemLog
import app.repository.dao.SafeServiceInfoRepository

class APKServerProvider : ContentProvider() {
    companion object {
        const val TAG: String = "APKServerProvider"

        /**
         * uriMatcher only recognizes URIs that carry this authority.
         */
        private const val AUTHORITY = "com.oplus.garsatia.ums.APKServerProvider"

        private const val METHOD_QUERY_SELECT = "QUERY_SELECT"
        private const val MATCHER_CODE_QUERY_SELECT = 1

        private const val METHOD_QUERY_ALL = "QUERY_ALL"
        private const val MATCHER_CODE_QUERY_ALL = 2

        private const val METHOD_QUERY_PACKAGE_AND_APINAME = "queryWithPackageAndApiName"
        private const val PARAM_CAPKEY = "capKey"
        private const val PARAM_PACKAGE_NAME = "packageName"

        /**
         * Bundle key under which call stores the result string, whichever source supplied it.
         */
        private const val DATA_KEY = "res"

        @JvmStatic
        fun describeList(list: List<*>): String = "list =$list"

        fun describePutResult(result: Long, beanToJson: String): String = "result = $result beanToJson = $beanToJson"

        fun describeQuery(provider: APKServerProvider, uri: Uri, selectionArgs: Array<String>): String =
            "query uriMatcher.match(uri): ${provider.uriMatcher.match(uri)}, selectionArgs: ${selectionArgs.toList()}"
    }

    /**
     * Any URI outside these two paths matches NO_MATCH (-1), and query answers it with null.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, METHOD_QUERY_SELECT, MATCHER_CODE_QUERY_SELECT)
        addURI(AUTHORITY, METHOD_QUERY_ALL, MATCHER_CODE_QUERY_ALL)
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // With the main switch off, every query returns null before any lookup happens.
        if (!MainSwitchStatusHelper.getStatus()) {
            LogUtils2.info("USIP-$TAG") { "cloud setting not support" }
            return null
        }
        // Reading callingPackage can throw, so the read is wrapped and a failure is only logged.
        runCatching {
            val callPackage = callingPackage
            LogUtils2.debug("USIP-$TAG", "query uri: $uri, callPackage: $callPackage")
        }.onFailure { throwable ->
            LogUtils2.warn("USIP-$TAG", "query uri: $uri, callPackage fail, e = $throwable")
        }
        LogUtils2.info("USIP-$TAG") {
            "query uriMatcher.match(uri): ${uriMatcher.match(uri)}, selectionArgs: ${selectionArgs?.toList()}"
        }
        return when (uriMatcher.match(uri)) {
            MATCHER_CODE_QUERY_SELECT -> {
                // Each selection arg is used as one key; without args there is nothing to select,
                // so the result is null.
                if (selectionArgs != null) {
                    CloudEntityManager.init()
                    val cursor = SafeServiceInfoRepository().queryByKeys(selectionArgs.toMutableList())
                    LogUtils2.debug("USIP-$TAG", "cursor?.count is ${cursor?.count}")
                    cursor
                } else {
                    LogUtils2.debug("USIP-$TAG", "selectionArgs is null")
                    null
                }
            }
            MATCHER_CODE_QUERY_ALL -> {
                // Nothing is filtered here, so the cursor covers every stored entry.
                CloudEntityManager.init()
                SafeServiceInfoRepository().queryAllCursor()
            }
            else -> {
                null
            }
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null

    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0

    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val bundle = Bundle()
        // Unlike query, a disabled switch here returns an empty bundle rather than null.
        if (!MainSwitchStatusHelper.getStatus()) {
            LogUtils2.info("USIP-$TAG") { "cloud setting not support" }
            return bundle
        }
        when (method) {
            METHOD_QUERY_PACKAGE_AND_APINAME -> {
                val capKey = extras?.getString(PARAM_CAPKEY)
                val packageName = extras?.getString(PARAM_PACKAGE_NAME)
                // isValid is true when either extra is missing or empty, and the caller then gets
                // null instead of a bundle.
                if (isValid(capKey, packageName)) {
                    LogUtils2.info("USIP-$TAG") { "capKey is empty or packageName is empty" }
                    return null
                }
                var dataValue: String? = null
                // For example, packageName "com.example.app" and capKey "share" give the key
                // "com.example.app.share".
                val dataKey = "$packageName.$capKey"
                LogUtils2.info("USIP-$TAG") { "dataKey = $dataKey" }
                val keys = arrayListOf(dataKey)
                CloudEntityManager.init()
                val safeDatas =
                    SafeServiceInfoRepository().getByIds(keys)
                LogUtils2.info("USIP-$TAG") { "list =$safeDatas" }
                // A non-empty repository result ends the lookup here. The bundle carries the
                // invoke value of the entry whose key equals dataKey, or comes back empty if no
                // entry matches; the recent list, the cache and the cloud are not tried.
                safeDatas?.takeIf { it.isNotEmpty() }?. let {
                    val apkServiceEntity =
                        it.firstOrNull { item -> item.key == dataKey }
                    if (apkServiceEntity != null) {
                        LogUtils2.info("USIP-$TAG") { "invoke =${apkServiceEntity.invoke}" }
                        dataValue = apkServiceEntity.invoke
                        bundle.putString(DATA_KEY, dataValue)
                    }
                    return bundle
                }
                // Second source: the in-memory recent list of key/value pairs, matched on the key.
                val recentItems = RecentItemLog.items
                val result = recentItems.stream()
                    .filter { it.first == dataKey }
                    .count()
                if (result > 0) {
                    val recent = recentItems.stream()
                        .filter { it.first == dataKey }
                        .findFirst()
                        .get()
                    // Move the hit to the front of the recent list
                    synchronized(recentItems) {
                        recentItems.remove(recent)
                        recentItems.add(0, recent)
                    }
                    LogUtils2.info("USIP-$TAG") { "recent item =$recent" }
                    dataValue = recent.second
                } else {
                    // Third source: the on-disk cache, loaded first. If cacheAccessor is still
                    // null, cacheEntity is null and the lookup falls through to the cloud.
                    ApkCacheHolder.loader.load()
                    val cacheEntity =
                        ApkCacheHolder.cacheAccessor?.repository?.getByKeyName(
                            dataKey
                        )
                    if (cacheEntity != null) {
                        // Cached entries are considered fresh for 7 days (604800000 ms)
                        if (cacheEntity.invoke.isBlank() || ((System.currentTimeMillis() - cacheEntity.time) >= 604800000L)) {
                            // For example, an entry written 8 days ago is 691,200,000 ms old,
                            // which passes 604,800,000, so it is stale. A stale entry with any
                            // text, even whitespace only, deletes every cache row older than seven
                            // days and leaves dataValue null, so the cloud is asked. An entry
                            // whose invoke is empty returns that empty string, and the cloud is
                            // skipped.
                            if (cacheEntity.invoke.isNotEmpty()) {
                                ApkCacheHolder.loader.load()
                                ApkCacheHolder.cacheAccessor?.apply {
                                    val date =
                                        (System.currentTimeMillis() - 604800000)
                                    repository.deleteExpiredApkServiceCache(date)
                                }
                            } else {
                                LogUtils2.info("USIP-$TAG") { "cache entity =$cacheEntity" }
                                dataValue = cacheEntity.invoke
                            }
                        } else {
                            // A fresh cache hit is copied into the recent list, which the second
                            // source searches.
                            LogUtils2.info("USIP-$TAG") { "put cache entity to recent =$cacheEntity" }
                            RecentItemLog.add(dataKey, cacheEntity.invoke)
                            LogUtils2.info("USIP-$TAG") { "cache entity =$cacheEntity" }
                            dataValue = cacheEntity.invoke
                        }
                    }
                }
                LogUtils2.info("USIP-$TAG") { "item =$dataValue" }
                if (dataValue != null) {
                    bundle.putString(DATA_KEY, dataValue)
                } else {
                    // When no local tier answered, the cloud is queried. That query completes
                    // before this bundle is returned.
                    queryFromCloud(dataKey, bundle)
                }
            }
            else -> return super.call(method, arg, extras)
        }
        return bundle
    }

    /**
     * [dataKey]:packageName.capKey
     */
    private fun queryFromCloud(dataKey: String,bundle: Bundle) {
        LogUtils2.info("USIP-$TAG") { "request data from cloud start" }
        // The request names a single key, but the response can carry several capabilities, and all
        // of them are cached.
        val requestBody = QueryApkServiceRequest(listOf(dataKey))
        // The network request runs on the IO dispatcher while the binder thread waits for it.
        runBlocking<Unit>(ExecutorProvider.cachedDispatcher()) {
            try {
                // A failed cast and any network exception are caught and logged, and the bundle
                // keeps no result.
                val seedlingApi = FreezeManager2.getInstance().lazyHelper.value as SeedlingApi
                val responseBody = seedlingApi.queryApkService(requestBody)
                LogUtils2.info("USIP-$TAG") { "response = $responseBody" }
                // An unsuccessful status or an empty body also leaves the bundle without a result.
                if (responseBody.isSuccessful) {
                    responseBody.body()?.let {
                        formatData(bundle, it.data, dataKey)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.warn("USIP-$TAG", "request data from cloud fail, e = $e")
            }
        }
    }

    /**
     * True when capKey or packageName is null or empty, which call treats as a rejected request.
     */
    private fun isValid(capKey: String?, packageName: String?):Boolean {
        return capKey.isNullOrEmpty() || packageName.isNullOrEmpty()
    }

    /**
     * Walks every response and skips any whose capability list is null or empty.
     */
    fun formatData(bundle: Bundle, responses: List<QueryApkServiceResponse>?, dataKey: String) {
        responses?.forEach {
            it.capabilities?.let { list ->
                if (list.isNotEmpty()) {
                    loopInvoke(list, dataKey, bundle)
                }
            }
        }
    }

    private fun loopInvoke(
        list: List<Capability>,
        dataKey: String,
        bundle: Bundle
    ) {
        // A capability whose key equals dataKey goes into both the bundle and the caches. Every
        // other capability is only cached under its own key. If several capabilities match, the
        // JSON of the last one stays in the bundle.
        for (capability in list) {
            val capabilityKey = capability.capabilityKey
            if (TextUtils.equals(capabilityKey, dataKey)) {
                addResultAndPutStore(capability, bundle, dataKey)
                continue
            }
            putLocalCacheAndDB(capability.capabilityKey, capability)
        }
    }

    private fun addResultAndPutStore(
        capability: Capability?,
        bundle: Bundle,
        dataKey: String
    ) {
        capability?.let {
            val res = putLocalCacheAndDB(dataKey, it)
            bundle.putString(DATA_KEY, res)
        }
    }

    /**
     * Serializes the capability to JSON, adds it to the recent list and, when the cache accessor
     * exists, inserts a database row. It returns the JSON. When capKey is null, it stores nothing
     * and returns an empty string.
     */
    private fun putLocalCacheAndDB(capKey: String?, invokeCap: Capability): String {
        val beanToJson = JsonUtils2.gson().toJson(invokeCap)
        if (capKey == null) {
            LogUtils2.error("capKey is null!")
            return ""
        }
        RecentItemLog.add(capKey, beanToJson)
        ApkCacheHolder.loader.load()
        val result = ApkCacheHolder.cacheAccessor?.let {
            it.repository.insert(coverToDb(invokeCap, capKey))
        }
        LogUtils2.info("USIP-$TAG") { "result = $result beanToJson = $beanToJson" }
        return beanToJson
    }

    /**
     * Builds the cache row. A missing id, name, description or key becomes an empty string, and a
     * missing version becomes -1. The capability's JSON and the current time are stored as well,
     * and the three fixed fields stay empty.
     */
    private fun coverToDb(it: Capability, key: String): ApkServiceCacheEntity {
        return ApkServiceCacheEntity(
            it.capabilityId ?: "",
            key,
            it.name ?: "",
            "",
            "",
            "",
            it.description ?: "",
            JsonUtils2.gson().toJson(it),
            System.currentTimeMillis(),
            it.capabilityId ?: "",
            it.capabilityVersion ?: -1,
            it.capabilityKey ?: ""
        )
    }

}
