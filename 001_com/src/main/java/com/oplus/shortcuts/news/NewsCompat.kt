/*
 * Decides whether news widget features are available, using two inputs: a compat version read from
 * the com.coloros.shortcuts package meta-data, and a hidden flag fetched through a content
 * provider call. Each value is cached for the whole process and guarded by its own mutex, with a
 * second check inside the lock so that concurrent coroutines read the source only once. The
 * support checks test the version first and query the hidden flag only after the version passes.
 * reset clears both caches.
 */
package com.oplus.shortcuts.news

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.ProviderUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object NewsCompat {
    private val compatMutex = Mutex()
    private val hideMutex = Mutex()

    /**
     * 0 means not yet read; a completed read stores the meta-data value, or -1 when the key is
     * absent or the lookup fails.
     */
    private val cachedCompatVersion = AtomicInteger(0)

    @Volatile
    private var cachedAppIsHide: Boolean? = null

    /**
     * 仅支持新闻板块的版本：兼容值为 1
     */
    suspend fun isOnlyNewsBoardVersion(context: Context): Boolean {
        return getCurrentNewCompatValue(context) == 1
    }

    suspend fun isSupport(context: Context): Boolean {
        // Versions of 0 and below fail here, so a version of -1 returns false without making the
        // provider call.
        if (getCurrentNewCompatValue(context) <= 0) return false
        return !checkAppIsHide(context)
    }

    suspend fun isSupportSubscriber(context: Context): Boolean {
        // Needs version 2 or higher; version 1 passes isSupport but supports only the news board.
        if (getCurrentNewCompatValue(context) < 2) return false
        return !checkAppIsHide(context)
    }

    /**
     * 目前读 com.coloros.shortcuts的 meta数据 - news_compat_version
     * 如果无 - -1
     */
    suspend fun getCurrentNewCompatValue(context: Context): Int {
        val cacheValue = cachedCompatVersion.get()
        if (cacheValue != 0) {
            return cacheValue
        }
        return try {
            // 3000L 为锁的 owner
            compatMutex.withLock(3000L) {
                // 双重检查
                val doubleCheck = cachedCompatVersion.get()
                if (doubleCheck != 0) {
                    Logger3.debug("NewsCompat", "initNewsCompatVersion, cached: $doubleCheck")
                    return@withLock doubleCheck
                }
                var target = -1
                try {
                    val applicationInfo = context.packageManager
                        .getApplicationInfo("com.coloros.shortcuts", PackageManager.GET_META_DATA)
                    val metaData = applicationInfo.metaData
                    if (metaData != null && metaData.containsKey("news_compat_version")) {
                        target = metaData.getInt("news_compat_version")
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger3.error("AppUtils", "getMetaValue NameNotFoundException: ${e.message}")
                } catch (e: Exception) {
                    Logger3.error("AppUtils", "getMetaValue unexpected error: ${e.message}")
                }
                // -1 is cached as well, so a missing key is not looked up again until reset.
                cachedCompatVersion.set(target)
                Logger3.debug("NewsCompat", "initNewsCompatVersion: $target")
                target
            }
        } catch (ignore: TimeoutCancellationException) {
            Logger3.error("NewsCompat", "get compat meta data timeout")
            // Returns 0 without caching it, so the next call reads again; the support checks treat
            // 0 as unsupported.
            0
        }
    }

    suspend fun checkAppIsHide(context: Context): Boolean {
        var cache = cachedAppIsHide
        if (cache != null) {
            return cache
        }
        return try {
            // 3000L 为锁的 owner
            hideMutex.withLock(3000L) {
                var cache = cachedAppIsHide
                if (cache != null) {
                    return@withLock cache
                }
                val appIsHide = ProviderUtils.callProviderByUri(
                    context,
                    ApiUris.baseUri,
                    "checkAppIsHide",
                    null,
                    null
                )

                // A null Bundle or a missing key counts as not hidden.
                val hide = appIsHide != null && appIsHide.getBoolean("isHide", false)
                Logger3.debug("NewsCompat", "app is hide: $hide")
                cachedAppIsHide = hide

                hide
            }
        } catch (ignore: Throwable) {
            Logger3.error("NewsCompat", "get hide data timeout")
            // Any failure reports the app as hidden, which keeps the features off, and the result
            // is not cached.
            true
        }
    }

    /** Drops the cached compat version and hide state, so the next check reads them again. */
    fun reset() {
        cachedCompatVersion.set(0)
        cachedAppIsHide = null
    }
}
