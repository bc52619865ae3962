/*
 * Maps a caller uid to a package name through two caches: a 64-entry in-memory LruCache and a JSON
 * object persisted through SpUtil. getCallingPackage loads the JSON once, then tries the LRU, then
 * the JSON, then PackageManager. Both caches are discarded when the stored OTA version differs or
 * the cache has expired outside the boot window. callingPkgs guards the LRU, and cacheLock guards
 * cacheObj and cacheTime.
 */
package com.oplus.utrace.core.utils

import android.content.pm.PackageManager
import android.util.LruCache
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TimeSupplier
import org.json.JSONObject
import java.util.Date

class CallingPackageSupplier {
    /**
     * 包名缓存
     */
    private val callingPkgs = LruCache<Int, String>(64)

    /**
     * [cacheObj]读写锁
     */
    private val cacheLock = arrayOf("cache")

    @Volatile
    private var cacheLoaded = false

    @Volatile
    private var cacheObj = JSONObject()

    /**
     * Time of the last reload, in milliseconds. It stays zero when nothing is stored, so a fresh
     * install counts as expired.
     */
    private var cacheTime = 0L

    var packageManagerSupplier: () -> PackageManager? = { UTraceManagerApp.getInstance()?.packageManager }
    var otaVersionSupplier: () -> String = { VersionUtils.otaVersion }
    /**
     * Read lazily on first use, so reassigning otaVersionSupplier after that has no effect.
     */
    private val otaVersion by lazy { otaVersionSupplier() }

    /**
     * A blank or unparseable stored string yields an empty object and leaves cacheTime unchanged.
     */
    private fun loadFromSp(): JSONObject {
        val json = SpUtil.getString(KEY_SP_CACHE, "")
            .takeIf { it.isNotBlank() }
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?: return JSONObject()
        cacheTime = json.optLong(KEY_CACHE_TIME)
        if (Logs.debuggable) {
            Logs.d(TAG, "loadFromSp() json=${json.replaceWith(KEY_OTA_VERSION, "***")} cacheTime=(${Date(cacheTime)})")
        }
        return json
    }

    private fun saveToSp() {
        val obj = cacheObj.toString()
        SpUtil.putString(KEY_SP_CACHE, obj)
    }

    fun getCallingPackage(uid: Int): String {
        val time = TimeSupplier.instance
        val nowMs = time.currentTimeMillis()
        val bootElapsedRealtimeMs = time.elapsedRealtime()
        // True while under 60000 ms since boot; for example, 30000 ms suppresses an expiry reload.
        val inBootWindow = bootElapsedRealtimeMs - BOOT_WINDOW < 0

        // Double-checked load: only the thread that performs the load can report an OTA change,
        // and every later call sees false.
        val otaVersionChanged = if (!cacheLoaded) synchronized(cacheLock) {
            if (!cacheLoaded) {
                cacheObj = loadFromSp()
                cacheLoaded = true
                val localOtaVersion = cacheObj.optString(KEY_OTA_VERSION)
                val otaChanged = localOtaVersion != otaVersion
                if (Logs.debuggable) Logs.d(TAG, "getCallingPackage($uid) otaChanged=$otaChanged")
                otaChanged
            } else {
                false
            }
        } else {
            false
        }
        val cacheExpired = (nowMs - cacheTime) >= CACHE_EXPIRE_WINDOW
        // Example: in a release build with cacheTime eight days old, an uptime of two minutes
        // reloads, while an uptime of 30 seconds keeps the stale entries.
        val needReload = otaVersionChanged || (cacheExpired && !inBootWindow)
        if (Logs.debuggable) {
            Logs.d(TAG, "getCallingPackage($uid) cacheExpired=$cacheExpired withinBootWindow=$inBootWindow")
        }
        synchronized(callingPkgs) {
            if (needReload) {
                callingPkgs.evictAll()
            } else {
                callingPkgs[uid]?.let {
                    if (Logs.debuggable) Logs.d(TAG, "getCallingPackage($uid) hit L1 cache: $it")
                    return it
                }
            }
        }

        val cacheObjCallingPackage = synchronized(cacheLock) {
            if (needReload) {
                // The reset keeps only the version and time and drops every uid entry. It is
                // persisted only after the next successful PackageManager lookup.
                cacheObj = JSONObject().apply {
                    put(KEY_OTA_VERSION, otaVersion)
                    put(KEY_CACHE_TIME, nowMs)
                }
                cacheTime = nowMs
                null
            } else {
                // optString gives an empty string for a missing uid, which becomes null here.
                cacheObj.optString(uid.toString()).takeIf { it.isNotBlank() }
            }
        }
        if (cacheObjCallingPackage != null) {
            if (Logs.debuggable) Logs.d(TAG, "getCallingPackage($uid) hit L2 cache: $cacheObjCallingPackage")
            synchronized(callingPkgs) {
                callingPkgs.put(uid, cacheObjCallingPackage)
            }
            return cacheObjCallingPackage
        }

        try {
            val packageManager = packageManagerSupplier()
            val packages = packageManager?.getPackagesForUid(uid)
            if (packages != null && Logs.debuggable) {
                Logs.d(TAG, "getCallingPackage($uid) getPackagesForUid() returns ${packages.contentToString()}")
            }
            // When several packages share the uid, the first one is chosen.
            val pkgName = packages?.takeIf { array -> array.isNotEmpty() }?.get(index = 0)
            if (pkgName != null) {
                synchronized(callingPkgs) {
                    callingPkgs.put(uid, pkgName)
                }
                synchronized(cacheLock) {
                    cacheObj.put(uid.toString(), pkgName)
                    saveToSp()
                }
                return pkgName
            }
        } catch (e: Throwable) {
            Logs.d(TAG, "getCallingPackage($uid) exception=${e.message}", e)
        }
        // Nothing is cached on a miss or a Throwable, so the next call queries PackageManager
        // again.
        return ""
    }

    companion object {
        private const val TAG = "UTrace.Core.Utils"
        private const val KEY_SP_CACHE = "key_calling_package"
        private const val KEY_CACHE_TIME = "cacheTime"
        private const val KEY_OTA_VERSION = "otaVersion"
        /**
         * One minute when debugOrDeveloping is set, otherwise seven days.
         */
        private val CACHE_EXPIRE_WINDOW = if (debugOrDeveloping) 60 * 1000L else 7 * 24 * 60 * 60 * 1000L
        private const val BOOT_WINDOW = 60000L // 60 秒之内是开机情况
        val instance = CallingPackageSupplier()
    }
}
