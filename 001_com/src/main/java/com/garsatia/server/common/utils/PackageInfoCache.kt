/*
 * Caches package details per package name in a concurrent map, loading them through the lazily
 * created CommonUtilsStub on first request. Callers that pass track=true add the package to a
 * tracked set. onUpdateApk evicts a changed package and reloads it at once only if it is tracked.
 * Both mutating entry points are synchronized on the object, so an eviction and a lookup cannot
 * interleave.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.content.Context
import app.oblaro.OblaRo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object PackageInfoCache {
      private val packageInfoCache = ConcurrentHashMap<String, OblaRo>()
      /**
       * Holds packages requested with track=true; nothing in this object removes them again.
       */
      private val trackedPackages: CopyOnWriteArraySet<String> = CopyOnWriteArraySet<String>()
      /**
       * The stub is created on the first load, not when the object is initialised.
       */
      internal val lazyHolder = lazy {
            CommonUtilsStub()
      }

      @JvmStatic
      @Synchronized
      fun getCachedPackageInfo(context: Context, packageName: String, track: Boolean): OblaRo? {
            if (track && packageName !in trackedPackages) {
                  trackedPackages.add(packageName)
            }

            // A failed lookup is cached too, as a placeholder entry. A package installed later
            // therefore reads as absent until onUpdateApk removes that entry.
            val brief = packageInfoCache.getOrPut(packageName) {
                  loadPackageInfo(context, packageName)
            }

            // An entry with a blank packageName is reported as null.
            return if (brief.packageName.isBlank()) null else brief
      }

      /** Drops the package's cached info once it changes; a tracked package is read again at once. */
      @JvmStatic
      @Synchronized
      fun onUpdateApk(context: Context?, packageName: String, action: String) {
            packageInfoCache.remove(packageName)
            // An untracked package, or a call with no context, is only evicted and is loaded
            // lazily on its next lookup.
            if (context != null && packageName in trackedPackages) {
                  packageInfoCache[packageName] = loadPackageInfo(context, packageName)
            }
            LogUtils2.debug("IPCCacheProcessor") { "onUpdateApk $packageName $action" }
      }

      @JvmStatic
      fun loadPackageInfo(context: Context, packageName: String): OblaRo {
            // This method is not synchronized and does not touch the cache; it only builds the
            // snapshot.
            return lazyHolder.value.getPackageInfo(context, packageName)?.let {
                  val packageName = it.packageName
                  // A null versionName is stored as "".
                  val versionName = it.versionName ?: ""
                  val versionCode = it.longVersionCode
                  val lastUpdateTime = it.lastUpdateTime
                  OblaRo(packageName, versionName, versionCode, lastUpdateTime)
            } ?: run {
                  LogUtils2.debug("IPCCacheProcessor") { "packageName: $packageName is't exist." }
                  OblaRo()
            }
      }

}
