/*
 * Reads the package-to-app-type map that a network fetch stored as JSON in shared preferences, and
 * answers an empty map whenever it is absent or cannot be read.
 */
package apptype

import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.util.NetAppTypeSpUtilGetNetWorkAppTypeTypeClosure1x1
import com.oplus.ums.common.env.UmsEnv

/**
 * 包名到应用类型（AppType 的 type）的映射：网络获取的应用类型存放在 net_app_type 偏好的 app_type_map 里（JSON）
 */
object AppTypeMapping {
    @JvmStatic
    fun getPackageTypeMap(): Map<String, Int> {
        // Mode 0 opens the preferences privately, and a missing key ends with an empty map.
        val json = UmsEnv.applicationContext.getSharedPreferences("net_app_type", 0)
            .getString("app_type_map", null) ?: return emptyMap()
        return runCatching {
            // The closure class's type tells Gson the generic map type to build; a parse failure
            // or a null result falls back to emptyMap.
            Gson().fromJson<Map<String, Int>>(json, NetAppTypeSpUtilGetNetWorkAppTypeTypeClosure1x1().type)
        }.getOrNull() ?: emptyMap()
    }
}
