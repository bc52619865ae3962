/*
 * Wraps the "rusCardGroupConfig" SharedPreferences obtained from the plugin context, shared across
 * the whole process. The lazy instance fills companion-level preferences and a single shared
 * editor. Every setter writes through that editor and calls commit. If the plugin context is null
 * on first access, both fields stay null for the life of the process, reads return defaults or
 * null, and writes are dropped.
 */
package app.groupcard.broadcast

import android.content.SharedPreferences
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugin.CardGroupReflectUtils

class SharedPrefsUtil {

    companion object {
        /**
         * These fields are assigned only inside the instance initializer and live in the
         * companion, not in each object.
         */
        private var preferences: SharedPreferences? = null
        private var editor: SharedPreferences.Editor? = null
        /**
         * SYNCHRONIZED ensures the preferences and editor are set up by exactly one thread.
         */
        val instance: SharedPrefsUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Mode 0 is MODE_PRIVATE.
            preferences = CardGroupReflectUtils.getPluginContext()?.getSharedPreferences("rusCardGroupConfig", 0)
            editor = preferences?.edit()
            SharedPrefsUtil()
        }

        fun getLazyInstance(): SharedPrefsUtil = instance
    }

    private fun getIntPref(key: String, defaultValue: Int): Int {
        // When preferences are unavailable, the supplied default is returned.
        return preferences?.getInt(key, defaultValue) ?: defaultValue
    }

    private fun getStringPref(key: String, defaultValue: String): String? {
        // Unlike getIntPref, this returns null rather than the default when preferences are
        // unavailable.
        return preferences?.getString(key, defaultValue)
    }

    private fun putInt(key: String, value: Int) {
        GCPLog.d("SharePreferencesUtil", "putInt: key = $key,value = $value")
        editor?.putInt(key, value)
        // commit writes synchronously, and its success flag is not checked.
        editor?.commit()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getIntPref(key, defaultValue)
    }

    fun getString(key: String): String? {
        // A missing key yields "" rather than null, as long as preferences exist.
        return getStringPref(key, "")
    }

    fun getOnePlusTwoSizeEnable(): Int {
        return getIntPref("onePlusTwoSizeEnable", 0)
    }

    fun getStringOrDefault(key: String, defaultValue: String): String? {
        return getStringPref(key, defaultValue)
    }

    fun setBressnoAdviceConfigVersion(value: String) {
        editor?.putString("bressnoAdviceConfigVersion", value)
        editor?.commit()
    }

    fun setLevelMaxStackQuantity(value: String) {
        editor?.putString("levelMaxStackQuantity", value)
        editor?.commit()
    }

    fun setMaxDefaultFocus(value: Int) {
        putInt("maxDefaultFocus", value)
    }

    fun setMaxDefaultScene(value: Int) {
        putInt("maxDefaultScene", value)
    }

    fun setMaxFocus(value: Int) {
        putInt("maxFocus", value)
    }

    fun setMaxScene(value: Int) {
        putInt("maxScene", value)
    }

    fun setOnePlusTwoSizeEnable(value: Int) {
        putInt("onePlusTwoSizeEnable", value)
    }

    fun setPreloadServices(value: String) {
        editor?.putString("preloadServices", value)
        editor?.commit()
    }

    fun setRemoveServices(value: String) {
        editor?.putString("removeServices", value)
        editor?.commit()
    }

    /**
     * All entries are staged on the shared editor and then saved with a single commit. An empty
     * map still commits.
     */
    fun putAll(dataMap: Map<String, String>) {
        for ((key, value) in dataMap) {
            editor?.putString(key, value)
        }
        editor?.commit()
    }
}
