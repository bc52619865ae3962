package filterdata

import android.content.pm.PackageManager
import android.os.Build
import app.seedling.SeedlingCacheInfo
import context.AppContextHolder

/**
 * Checks that a found service's card can be shown here: its host app is installed (2 when not) and at least the
 * card's minimum host version (3 when older). 0 is a card that passes; a card without a host isn't checked.
 */
object SeedlingChecker {
    const val HOST_NOT_INSTALLED = 2
    const val HOST_TOO_OLD = 3

    fun checkSeedling(info: SeedlingCacheInfo): Int {
        val host = info.hostName
        if (host.isNullOrEmpty()) return 0
        val packageInfo = try {
            AppContextHolder.getContext().packageManager.getPackageInfo(host, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return HOST_NOT_INSTALLED
        }
        val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        return if (version < info.minHostVersion) HOST_TOO_OLD else 0
    }

    /** Sets each card's state to its check result. */
    fun checkSeedlings(list: List<SeedlingCacheInfo>) {
        list.forEach { it.state = checkSeedling(it) }
    }
}
