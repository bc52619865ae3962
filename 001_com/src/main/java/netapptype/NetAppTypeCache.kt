/*
 * Reads take the map as AppTypeMapping gives it and the refresh time from the preferences, which
 * is 0 when never set; putAppTypes merges new types over that map and writes both keys in one
 * asynchronous apply.
 */
package netapptype

import apptype.AppTypeMapping
import com.google.gson.Gson
import com.oplus.ums.common.env.UmsEnv

/**
 * 包名到应用类型的缓存：存在 net_app_type 偏好里（app_type_map 为 JSON，[AppTypeMapping] 读它），
 * 连同上次刷新的时间。
 */
object NetAppTypeCache {
    private const val PREFS = "net_app_type"
    private const val KEY_MAP = "app_type_map"
    private const val KEY_REFRESH_TIME = "last_refresh_time"

    private fun prefs() = UmsEnv.applicationContext.getSharedPreferences(PREFS, 0)

    fun getAppTypeMap(): Map<String, Int> = AppTypeMapping.getPackageTypeMap()

    fun getLastRefreshTime(): Long = prefs().getLong(KEY_REFRESH_TIME, 0L)

    /** 并入新取得的应用类型，并记下刷新时间 */
    @Synchronized
    fun putAppTypes(types: Map<String, Int>) {
        // For a package found in both maps the new type wins, because the right-hand map of +
        // overrides the left.
        val merged = getAppTypeMap() + types
        prefs().edit()
            .putString(KEY_MAP, Gson().toJson(merged))
            .putLong(KEY_REFRESH_TIME, System.currentTimeMillis())
            .apply()
    }
}
