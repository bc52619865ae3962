/*
 * Reads and writes strings in the teltavelConfig preferences, which getPreferences opens from
 * UmsEnv's application context on first use unless prefs was set before.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.oplus.ums.common.env.UmsEnv

/**
 * 简报的本地配置（SharedPreferences "teltavelConfig"）：简报组件初始化时设置 prefs
 */
object SettingsStore {

    @Volatile
    var prefs: SharedPreferences? = null

    fun getPreferences(): SharedPreferences =
        prefs ?: UmsEnv.applicationContext.getSharedPreferences("teltavelConfig", Context.MODE_PRIVATE).also { prefs = it }

    fun getString(key: String): String? = getPreferences().getString(key, null)

    fun putString(key: String, value: String?) {
        // A null value removes the key, and apply saves it in the background.
        getPreferences().edit().putString(key, value).apply()
    }
}
