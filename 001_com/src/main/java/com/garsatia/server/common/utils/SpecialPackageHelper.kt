/*
 * Tracks the installed version of selected special packages and reports when it changes. Each
 * known version is kept in memory and also saved in the "sp_special_package" preferences, keyed by
 * package name. obtainSpecialPackageVersion reads the current version through PackageInfoCache and
 * saves it whenever it differs. onUpdateApp compares the saved version with the current one and
 * runs a callback on a change or a removal.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object SpecialPackageHelper {
      // packages whose version code is persisted in "sp_special_package"
      private val specialPackages = lazy {
            emptyList<String>()
      }
      /**
       * In-memory mirror of the saved versions, filled from preferences the first time each
       * package is asked for.
       */
      private val versionCache = ConcurrentHashMap<String, Long>()

      private fun getCachedVersion(context: Context, packageName: String): Long {
            return versionCache.getOrPut(packageName) {
                  // A package with no saved version counts as 0.
                  SharedPrefsUtils.getValue(context, packageName, 0L, "sp_special_package") as Long? ?: 0L
            }
      }

      /** For a special package whose stored version no longer matches (or that was removed), runs [onChanged]. */
      fun onUpdateApp(context: Context?, packageName: String, action: String, onChanged: () -> Unit) {
            if (context == null || packageName !in specialPackages.value) return
            // The saved version must be read before obtainSpecialPackageVersion overwrites it; in
            // the reverse order the two would always match. Saved 100 and installed 101 triggers
            // onChanged, and a later call also sees 101, so it does not trigger again.
            val storedVersion = getCachedVersion(context, packageName)
            // This comes from PackageInfoCache, so it shows the update only after that cache has
            // evicted or reloaded the entry.
            val currentVersion = obtainSpecialPackageVersion(context, packageName)
            LogUtils2.info("SpecialPackageHelper", "onUpdateApp $packageName $action: $storedVersion -> $currentVersion")
            if (currentVersion != storedVersion || action == Intent.ACTION_PACKAGE_REMOVED) {
                  onChanged()
            }
      }

      fun obtainSpecialPackageVersion(context: Context, packageName: String): Long {
            if (packageName in specialPackages.value) {
                  val cachedVersion = getCachedVersion(context, packageName)
                  // track=true makes PackageInfoCache reload this package eagerly on updates; a
                  // missing package yields 0.
                  val currentVersion = context.getPkgVersionCode(packageName, true)
                  if (currentVersion != cachedVersion) {
                        versionCache[packageName] = currentVersion
                        SharedPrefsUtils.putValue(context, currentVersion, packageName, "sp_special_package")
                  }
                  return currentVersion
            }
            LogUtils2.error("SpecialPackageHelper", "obtainSpecialPackageVersion ignored due to not special package")
            // -1 marks a package outside the special list; nothing is saved for it.
            return -1L
      }

}
