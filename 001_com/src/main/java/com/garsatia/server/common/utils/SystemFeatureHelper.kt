/*
 * Offers package lookups as extension functions over PackageInfoCache, each with its own fallback
 * for a missing package or a thrown error. It also exposes device feature checks. isNoFluid is
 * computed once from the fluid-feature flags. isFeatureSupported reads a named boolean app feature
 * on each call.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import android.content.Context
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.card.common.SystemFeatureUtil


fun Application.getPkgUpdateTime(pkgName: String): Long {
      // Untracked lookup: a missing package gives 0.
      return runCatching {
            PackageInfoCache.getCachedPackageInfo(this, pkgName, false)?.lastUpdateTime ?: 0L
      }.getOrElse { e ->
            System.currentTimeMillis().also {
                  LogUtils2.error("GsonUtil", "$pkgName getPkgUpdateTime is error:$e")
            }
      }
}

fun Context.getPkgVersionCode(pkgName: String, track: Boolean): Long {
      return runCatching {
            // Both a missing package and an exception give 0.
            PackageInfoCache.getCachedPackageInfo(this, pkgName, track)?.versionCode ?: 0L
      }.getOrElse { e ->
            0L.also {
                  LogUtils2.error("GsonUtil", "$pkgName getPkgVersionCode is error:$e")
            }
      }
}

fun Application.getPkgVersionName(pkgName: String): String {
      return runCatching {
            // Both a missing package and an exception give "".
            PackageInfoCache.getCachedPackageInfo(this, pkgName, false)?.versionName ?: ""
      }.getOrElse { e ->
            "".also {
                  LogUtils2.error("GsonUtil", "$pkgName getPkgVersionName is error:$e")
            }
      }
}

fun isPackageInstall(context: Application, packageName: String?): Boolean {
      if (packageName == null) return false
      // Relies on cached lookups, so a package missed earlier stays "not installed" until
      // PackageInfoCache evicts its entry.
      PackageInfoCache.getCachedPackageInfo(context, packageName, false)?.let { return true } ?: return false
}

object SystemFeatureHelper {
    /**
     * Evaluated once, when SystemFeatureHelper is first accessed; true only when neither the full
     * nor the lite fluid feature is present.
     */
    val isNoFluid: Boolean = !(SystemFeatureUtil.hasFullFluidFeature(UmsEnv.getApplicationContext())
            || SystemFeatureUtil.hasLiteFluidFeature(UmsEnv.getApplicationContext()))

    fun isFeatureSupported(featureName: String, application: Context): Boolean {
          var isFeatureSupport = false
          // Any exception from the provider leaves the answer false, the same as the default for
          // an unknown feature.
          runCatching {
                isFeatureSupport =
                      AppFeatureProviderUtils.getBoolean(application.contentResolver, featureName, false)
                LogUtils2.info("GsonUtil", "featureName$featureName isFeatureSupport$isFeatureSupport")
          }.onFailure {
                LogUtils2.warn("GsonUtil", "featureName$featureName  on error:${it.message}")
                isFeatureSupport = false
          }

          return isFeatureSupport
    }
}
