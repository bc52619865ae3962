/*
 * Keeps feature configuration in a SharedPreferences file, storing each entry under a key prefixed
 * with "config.". Each read path goes through ensurePrefs, which opens one of two preference files
 * on first use, chosen by localServer, and logs any failure. readString, hasKey and readInt look
 * up the prefixed key and fall back to a default when the value is missing or empty. getAllConfigs
 * strips the prefix from the stored names, and getConfigInfo returns an editor wrapper only when
 * localServer is true.
 */
package com.oplus.ums.card.middle.serverconfig

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import org.koin.core.component.KoinComponent

/**
 * 云控配置持久化存储。
 */
internal class FeatureConfigStore : ServerConfigStore, KoinComponent {

    /**
     * Fixed at construction; it picks the preference file in ensurePrefs and decides whether
     * getConfigInfo returns an editor.
     */
    private val localServer = VersionUtils2.isOplusOs30OrLater()

    /**
     * Volatile so the unlocked null check in ensurePrefs sees a value set by another thread; it
     * stays null if opening failed, so reads then return their defaults.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    /**
     * 获取指定 key 的云控字符串，不存在时返回默认值。
     */
    override fun readString(key: String, defValue: String): String {
        if (TextUtils.isEmpty(key)) {
            return defValue
        }
        ensurePrefs()
        // Stored names carry the prefix, so key "foo" is read as "config.foo".
        val value = prefs?.getString(ConfigKeys.prefixKey(key), null)
        return if (TextUtils.isEmpty(value)) {
            defValue
        } else {
            value ?: defValue
        }
    }

    /**
     * 获取云控编辑器封装。
     */
    override fun getConfigInfo(): ConfigEditor? {
        if (localServer) {
            ensurePrefs()
            // Returns null when ensurePrefs could not open the preferences.
            val sp = prefs ?: return null
            return ConfigEditor(sp)
        }
        return null
    }

    /**
     * 判断指定 key 是否为开启状态，仅兼容值 `1`。
     */
    override fun hasKey(key: String): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        val value = readString(key, "")
        // Only the exact string "1" means on; "true" or "2" gives false.
        return if (!TextUtils.isEmpty(value)) TextUtils.equals(value, "1") else false
    }

    /**
     * 获取当前已保存的全部云控配置。
     */
    override fun getAllConfigs(): HashMap<String, String?> {
        val allConfigs = HashMap<String, String?>()
        ensurePrefs()
        prefs?.let { sp ->
            for (entry in sp.all.entries) {
                val key = entry.key
                // Matches the prefix anywhere in the name, and replace removes every occurrence,
                // so "config.a" becomes "a".
                if (key != null && key.contains(ConfigKeys.KEY_PREFIX)) {
                    allConfigs.put(key.replace(ConfigKeys.KEY_PREFIX, ""), sp.getString(key, ""))
                }
            }
        }
        return allConfigs
    }

    /**
     * 获取指定 key 的整型配置，解析失败时返回默认值。
     */
    override fun readInt(
        defaultValue: Int,
        key: String
    ): Int {
        if (!TextUtils.isEmpty(key)) {
            ensurePrefs()
            val value =
                prefs?.getString(ConfigKeys.prefixKey(key), null)
            if (!TextUtils.isEmpty(value)) {
                try {
                    // For example, "12" gives 12, while "1.5" or " 7" throws and falls through to
                    // defaultValue.
                    return Integer.parseInt(value)
                } catch (_: NumberFormatException) {
                }
            }
        }
        return defaultValue
    }

    /**
     * 懒加载初始化云控 SharedPreferences，按 localServer 选择配置文件。
     */
    private fun ensurePrefs() {
        if (prefs == null) {
            // The second null check inside the lock stops two threads from both opening the file.
            synchronized(this) {
                if (prefs == null) {
                    runCatching {
                        prefs = if (localServer) {
                            Injector.context.getSharedPreferences("pref_local_server_config", Context.MODE_PRIVATE)
                        } else {
                            Injector.context.getSharedPreferences(
                                "pref_assistant_screen_server_config",
                                Context.MODE_PRIVATE
                            )
                        }

                    }.exceptionOrNull()?.let {
                        // Kind 0 builds the log text from the throwable only when needed; prefs
                        // stays null, so the next call tries again.
                        CardLogger.debugLazy("FeatureConfig", ServerConfigAction(it, 0))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lets outside callers build the same stored key names.
         */
        fun prefixKey(key: String): String = ConfigKeys.prefixKey(key)
    }

    private object ConfigKeys {
        const val KEY_PREFIX = "config."

        fun prefixKey(key: String): String = "%s%s".format(KEY_PREFIX, key)
    }

    /**
     * 云控配置编辑器。
     */
    inner class ConfigEditor(prefs: SharedPreferences) {
        /**
         * The editor is created once per wrapper, and its changes take effect only after the
         * caller applies or commits them.
         */
        val editor = prefs.edit()

    }

}
