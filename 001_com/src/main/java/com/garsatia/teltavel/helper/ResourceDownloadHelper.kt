/*
 * Exposes resource caching as cold Flows whose bodies are separate closure objects, so no download
 * or cache work runs until a collector starts collecting. The object holds one Mutex per key
 * string in mutexes and a volatile lastCleanupTime that throttles maybeCleanupExpired. isExpired
 * decides staleness from the file's modification time and size.
 */
package com.garsatia.teltavel.helper

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.log.AppLogger
import app.pageconfig.IpConfig

/**
 * 资源下载工具类：将资源缓存到本地，并定期清理过期文件。
 *
 * 文件组织：
 * - [maybeCleanupExpired] - 定期过期文件清理（内部使用）。
 * - [cacheResource] - 单个资源缓存。
 * - [cacheAllIpResource] - IP资源批量缓存。
 * - [isExpired] - 判断资源是否过期，过期时长15天，空文件同样视为过期。
 */
object ResourceDownloadHelper {

    data class CachedResource(
        val key: String,
        val absolutePath: String,
        val fromCache: Boolean
    )

    // 使用 ConcurrentHashMap 管理每个 key 对应的 Mutex
    internal val mutexes = ConcurrentHashMap<String, Mutex>()
    // 上次清理时间
    @Volatile private var lastCleanupTime = 0L

    /**
     * 将单个资源缓存到本地，结果通过 Flow 返回。
     *
     * @param key 资源唯一标识
     * @param url 资源下载地址
     */
    fun cacheResource(type: Int, key: String, url: String): Flow<CachedResource> {
        return flow(ResourceDownloadHelperCacheResourceClosure2(type, url, key))
    }

    /**
     * 批量缓存 IP 资源，结果通过 Flow 返回。
     */
    fun cacheAllIpResource(ipResources: List<IpConfig>?): Flow<List<IpConfig>> {
        return flow(ResourceDownloadHelperCacheAllIpResourceClosure2(ipResources))
    }

    /**
     * 距上次清理超过一天时，在 IO 线程清理过期文件并记录删除数量。
     */
    internal suspend fun maybeCleanupExpired() {
        val now = System.currentTimeMillis()
        // 86_400_000 ms is 24 hours; because lastCleanupTime starts at 0, the first call always
        // runs cleanup, while a call 23 hours after the last run returns at once.
        if (now - lastCleanupTime < 86_400_000L) return
        val deleted = withContext(Dispatchers.IO, ResourceDownloadHelperCleanupExpiredInternalClosure2())
        // The timestamp is recorded only after the IO work returns, so if cleanup throws it stays
        // unchanged and the next call tries again.
        lastCleanupTime = now
        AppLogger.d("ResourceDownloadHelper", "maybeCleanupExpired deleted=$deleted")
    }

    internal fun isExpired(file: File): Boolean {
        val age = System.currentTimeMillis() - file.lastModified()
        // 1_296_000_000 ms is 15 × 86_400_000, i.e. 15 days; a zero-length file written a minute
        // ago still counts as expired, and a missing file reports length 0, so it does too.
        val expired = age > 1_296_000_000L || file.length() == 0L
        if (expired) AppLogger.d("ResourceDownloadHelper", "isExpired expired or empty: ${file.name}, ageMs=$age, size=${file.length()}")
        return expired
    }
}
