/*
 * Keeps an in-memory map from authorized package name to the time it entered the cache. init
 * restores the map from preferences, and putCacheKeys stamps new keys and schedules a debounced
 * write back. updateAppCache evicts an entry once the package reports a newer timestamp, and
 * isCachedPackageName tells callers whether an entry exists. Data is stored under "ocs_key" as
 * Base64 of comma-joined "key-time" pairs. The map starts empty until init runs, and it is
 * concurrent because callers write to it while the IO coroutine iterates it.
 */
package com.oplus.ums.card.middle.ocs

import com.oplus.ums.card.common.variable.LazyValueSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.RefreshRequestCallback
import android.content.Context
import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * OCS缓存
 */
object OCSCache : KoinComponent {

    private const val TAG = "OCSCache"

    /** 缓存时间戳有变化后，需要保存时的 job */
    private var persistJob: Job? = null

    /** 缓存的时间戳，value 为加入缓存的时间 */
    internal val cacheTimestamps: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    private val appContext by inject<Context>()

    /**
     * 从本地读取已缓存的授权包名及其加入缓存的时间
     */
    fun init() {
        val stored = CardPreferences.getString("ocs_key")
        // A value that fails to decode becomes an empty string, whose single empty entry has no
        // '-' and is skipped.
        val decoded = runCatching { String(Base64.getDecoder().decode(stored)) }.getOrDefault("")
        // Stored as "key-timestamp" pairs joined by commas, as persistCacheDebounce writes them.
        decoded.split(",").forEach { entry ->
            val index = entry.lastIndexOf('-')
            // lastIndexOf keeps dashes inside the key, so "a-b-12" yields key "a-b" and time 12;
            // index > 0 rejects entries with an empty key or no dash, and a non-numeric tail is
            // dropped.
            val time = if (index > 0) entry.substring(index + 1).toLongOrNull() else null
            if (time != null) {
                cacheTimestamps[entry.substring(0, index)] = time
            }
        }
        CardLogger.debugLazy(TAG) { "loadPrefData, ret: $cacheTimestamps" }
    }

    fun isCachedPackageName(packageName: String): Boolean = cacheTimestamps.containsKey(packageName)

    /**
     * 缓存过期则移除：包在加入缓存之后有更新时，需要重新校验
     */
    fun updateAppCache(packageName: String) {
        val cacheTime = cacheTimestamps[packageName] ?: return
        // An entry is evicted only when the reported timestamp is strictly newer than the cache
        // time, so the package gets re-checked next time.
        if (CommonUtils.proxyManager.getTimestamp(packageName) > cacheTime) {
            cacheTimestamps.remove(packageName)
            CardLogger.debugLazy(TAG) { "updateAppCache, remove: $packageName" }
        }
    }

    /**
     * 记录 saveList 中各 key 加入缓存的时间，并防抖落盘
     */
    fun putCacheKeys(saveList: ArrayList<String>) {
        CardLogger.debugLazy(TAG, RefreshRequestCallback(saveList, 1))
        if (saveList.isNotEmpty()) {
            val addMap = HashMap<String, Long>()
            // Every key in one call shares the same time, and putAll overwrites older times for
            // keys already cached.
            val curTime = System.currentTimeMillis()
            saveList.forEach {
                addMap[it] = curTime
            }
            cacheTimestamps.putAll(addMap)
            CardLogger.debugLazy(TAG, LazyValueSupplier(1))
        }
        // A write is scheduled even when saveList is empty.
        CoroutineScopes.getIoScope().launch {
            persistCacheDebounce()
        }
    }

    /**
     * 缓存写入时防抖，10s内多次写入只取最后一次
     */
    @Synchronized
    private fun persistCacheDebounce() {
        // @Synchronized makes this check, cancel and replace of persistJob atomic, so two callers
        // cannot both keep a pending job. A burst of calls therefore produces one write, 10
        // seconds after the last call.
        val alreadyHasJob = persistJob?.isActive ?: false
        CardLogger.debugLazy(TAG) { "persistCacheDebounce, alreadyHasJob: $alreadyHasJob" }
        if (alreadyHasJob) {
            persistJob?.cancel()
        }
        persistJob = CoroutineScopes.getIoScope().launch {
            delay(10000L)
            CardLogger.debugLazy(TAG) { "persistCacheDebounce, write cache" }
            val persCacheTimestamps = cacheTimestamps
            val keysStringBuilder = StringBuilder()
            // The loop reads the live map, so entries added during the delay are included, for
            // example {a=1, b=2} becomes "a-1,b-2" after the trailing comma is cut.
            for ((key, value) in cacheTimestamps) {
                keysStringBuilder.append(key).append("-").append(value.toString()).append(",")
            }
            if (keysStringBuilder.toString().endsWith(",")) {
                keysStringBuilder.deleteCharAt(keysStringBuilder.length - 1)
            }
            CardLogger.debugLazy(TAG) { "persistCacheDebounce, keys: $keysStringBuilder" }
            // If encoding fails, an empty value is written, which init later reads back as no
            // entries.
            val cacheKeys = try {
                Base64.getEncoder().encodeToString(keysStringBuilder.toString().toByteArray())
            } catch (e: Throwable) {
                CardLogger.error(TAG, "cacheKeys2Str encode error: " + e)
                ""
            }
            CardPreferences.putString("ocs_key", cacheKeys)
        }
    }
}
