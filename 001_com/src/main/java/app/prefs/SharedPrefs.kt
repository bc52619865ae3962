/*
 * Wraps one lazily created SharedPreferences behind calls that tolerate null. Every call resolves
 * the preferences through prefsHolder. When that yields null, reads return null or defaults and
 * writes do nothing. Public puts log through LogUtils2 and then go through the private put.
 */
package app.prefs

import android.app.Application
import android.content.SharedPreferences
import com.oplus.ums.card.configuration.repository.InstanceInitLog
import com.oplus.ums.card.configuration.repository.cloud.TaskFunction
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder

object SharedPrefs {
    /**
     * The preferences are built on the first read of value. getPrefs casts that value to a
     * nullable SharedPreferences.
     */
    val prefsHolder: Lazy<*> = lazy(InstanceInitLog(2))

    fun getPrefs(): SharedPreferences? {
        return prefsHolder.value as SharedPreferences?
    }

    // The app set here, else the application once it is known.
    var app: Application? = null
        get() = field ?: AppContextHolder.takeIf { it.isInitialized() }?.getApplication()

    /**
     * Each call opens a new editor, so every put or remove commits its own single change with
     * apply, which writes asynchronously.
     */
    fun edit(): SharedPreferences.Editor? = getPrefs()?.edit()

    /**
     * Only String, Int and Boolean values are written. Any other type is ignored without an error.
     */
    private fun put(key: String, value: Any) {
        when (value) {
            is String -> edit()?.putString(key, value)?.apply()
            is Int    -> edit()?.putInt(key, value)?.apply()
            is Boolean -> edit()?.putBoolean(key, value)?.apply()
        }

    }

    fun remove(key: String) { edit()?.remove(key)?.apply() }

    /* ---------- get ---------- */
    fun getString(key: String): String? {
        val value: String? = getPrefs()?.getString(key, null)
        LogUtils2.debug("Prefs") { "getString(key:$key, value:$value)" }
        return value
    }

    /**
     * A missing key and missing preferences both read as 0, so a stored 0 cannot be told apart
     * from them. getLong behaves the same way with 0L.
     */
    fun getInt(key: String): Int  = getPrefs()?.getInt(key, 0) ?: 0
    fun getLong(key: String): Long = getPrefs()?.getLong(key, 0L) ?: 0L

    /* ---------- 整型写入（对应 putInt） ---------- */
    fun putInt(key: String, value: Int) {
        LogUtils2.debug("Prefs") { "putInt(key:$key, value:$value)" }
        put(key, value)
    }

    /* ---------- 字符串写入（对应 putString） ---------- */
    fun putString(key: String, value: String) {
        LogUtils2.debug("Prefs", TaskFunction(1, key, value))
        put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        LogUtils2.debug("Prefs") { "putBoolean(key:$key, value:$value)" }
        put(key, value)
    }

    /* ---------- 带默认值的读取 ---------- */
    fun getStringOr(key: String, default: String): String =
        (getPrefs()?.getString(key, null).also {
            LogUtils2.debug("Prefs") { "getStringOr(key:$key, value:$it)" }
        } ?: default)

    /**
     * The key is always cacheIntent. defaultSet is returned when the preferences are null or the
     * key is absent.
     */
    fun getStringSet(defaultSet: LinkedHashSet<String>?): Set<String>? =
        (getPrefs()?.getStringSet("cacheIntent", defaultSet)
            ?: defaultSet)


}
