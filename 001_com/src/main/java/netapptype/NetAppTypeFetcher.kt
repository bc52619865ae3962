/*
 * Each package's category is looked up through the package manager and mapped by typeOf, and the
 * typed packages go to NetAppTypeCache.putAppTypes as a single merge.
 */
package netapptype

import android.content.pm.ApplicationInfo
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.bean.AppType
import com.oplus.ums.common.env.UmsEnv

/**
 * 取应用的类型存入 [NetAppTypeCache]：这里没有应用类型服务，取应用自己声明的类别（ApplicationInfo.category），
 * 没有声明或未安装的应用不存。
 */
object NetAppTypeFetcher {
    private const val TAG = "NetAppTypeSpUtil"

    fun fetchAppTypes(packages: Array<String>) {
        val pm = UmsEnv.applicationContext.packageManager
        val types = packages.mapNotNull { pkg ->
            val category = runCatching { pm.getApplicationInfo(pkg, 0).category }.getOrNull()
            // A category that typeOf does not map drops the package; so does the null from a
            // lookup that threw.
            typeOf(category)?.let { pkg to it.type }
        }.toMap()
        AppLogger.i(TAG, "fetchAppTypes: ${packages.size} asked, ${types.size} typed")
        // Skipping an empty result leaves the cache and its last refresh time unchanged.
        if (types.isNotEmpty()) {
            NetAppTypeCache.putAppTypes(types)
        }
    }

    /**
     * Categories with no AppType here, such as CATEGORY_UNDEFINED (-1), give null.
     */
    private fun typeOf(category: Int?): AppType? = when (category) {
        ApplicationInfo.CATEGORY_GAME -> AppType.TYPE_GAME
        ApplicationInfo.CATEGORY_VIDEO -> AppType.TYPE_VIDEO_PLAYBACK
        ApplicationInfo.CATEGORY_AUDIO -> AppType.TYPE_MUSIC_STATION
        ApplicationInfo.CATEGORY_IMAGE -> AppType.TYPE_SHOOTING_BEAUTIFICATION
        ApplicationInfo.CATEGORY_SOCIAL -> AppType.TYPE_SOCIAL_COMMUNICATION
        ApplicationInfo.CATEGORY_NEWS -> AppType.TYPE_INFO_READER
        ApplicationInfo.CATEGORY_MAPS -> AppType.TYPE_TRAFFIC_NAVIGATION
        ApplicationInfo.CATEGORY_PRODUCTIVITY -> AppType.TYPE_OFFICE_SOFTWARE
        ApplicationInfo.CATEGORY_ACCESSIBILITY -> AppType.TYPE_FUNCTIONAL_TOOL
        else -> null
    }
}
