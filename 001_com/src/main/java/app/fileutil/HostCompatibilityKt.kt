/*
 * Checks whether a host package is new enough by comparing its cached version code with a required
 * minimum.
 */
package app.fileutil

import android.content.pm.PackageManager
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PackageInfoCache

object HostCompatibilityKt {
    /**
     * A missing cache entry counts as version 0, so with minimum 1100 a host at 1200 passes and an
     * absent host fails; an unknown package name also gives false.
     */
    @JvmStatic
    fun isUpkCompatibleWithHost(upkMinHostVersion: Long, hostName: String): Boolean {
        return try {
            with(AppContextHolder.instance.get()) {
                val hostVersion = PackageInfoCache.getCachedPackageInfo(this, hostName, false)?.versionCode ?: 0L
                LogUtils2.info("CompatibilityChecker", "checkUpkCompatibleWithHost: hostVersion=$hostVersion, upkMinHostVersion=$upkMinHostVersion")
                hostVersion >= upkMinHostVersion
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.error("CompatibilityChecker", "packagename not found")
            false
        }
    }
}
