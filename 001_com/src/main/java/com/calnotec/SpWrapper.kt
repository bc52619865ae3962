/*
 * Wraps one SharedPreferences with typed reads and writes, removal, clearing and account helpers.
 * Every method catches any Throwable, logs it, and returns the default value or false. Writes use
 * commit, so a true result means the change was written. Only clearAll can retry, by reopening the
 * file through its name.
 */
package com.calnotec

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.platform.usercenter.common.util.AcLogUtil

class SpWrapper {
    val prefs: SharedPreferences
    /**
     * clearAll uses this fallback only when it is true, a Context is given, and the first clear
     * threw.
     */
    val useFallback: Boolean
    /**
     * This name is used only to reopen the prefs file in clearAll's fallback.
     */
    val fileName: String

    fun removeValue(key: String?): Boolean = try {
        prefs.edit().also { it.remove(key) }.commit()
    } catch (tr: Throwable) {
        AcLogUtil.e("AcSpUtils", "remove error: $tr")
        false
    }

    fun clearAll(context: Context?): Boolean = try {
        prefs.edit().also { it.clear() }.commit()
    } catch (tr: Throwable) {
        AcLogUtil.e("AcSpUtils", "clear error: $tr")
        if (useFallback && context != null) {
            // Mode 0 is MODE_PRIVATE. This clear is not inside the try, so an exception thrown
            // here propagates.
            context.getSharedPreferences(fileName, 0).edit().clear().commit()
        } else {
            false
        }
    }

    @SuppressLint("ApplySharedPref")
    fun <T> getValue(key: String, defaultValue: T): T {
        var value: T = defaultValue
        return try {
            when (value) {
                is String -> {
                    value = prefs.getString(key, value) as T
                }

                is Int -> {
                    value = Integer.valueOf(prefs.getInt(key, value)) as T
                }

                is Boolean -> {
                    value = java.lang.Boolean.valueOf(prefs.getBoolean(key, value)) as T
                }

                is Float -> {
                    value = java.lang.Float.valueOf(prefs.getFloat(key, value)) as T
                }

                is Long -> {
                    value = java.lang.Long.valueOf(prefs.getLong(key, value)) as T
                }
            }
            value
        } catch (tr: Throwable) {
            AcLogUtil.e("AcSpUtils", "get error: $tr")
            value
        }
    }

    @SuppressLint("ApplySharedPref")
    fun putValue(key: String?, value: Any): Boolean = try {
        val editor: SharedPreferences.Editor = prefs.edit()
        when (value) {
            is String -> {
                editor.putString(key, value)
            }

            is Int -> {
                editor.putInt(key, value)
            }

            is Boolean -> {
                editor.putBoolean(key, value)
            }

            is Float -> {
                editor.putFloat(key, value)
            }

            is Long -> {
                editor.putLong(key, value)
            }
            else -> {
                editor.putString(key, value.toString())
            }
        }
        editor.commit()
    } catch (tr: Throwable) {
        AcLogUtil.e("AcSpUtils", "put error: $tr")
        false
    }
    /** The account that the SDK last saw signed in (the logged file's record); null forgets it. */
    fun setAccount(account: String?): Boolean = if (account == null) removeValue(KEY_ACCOUNT) else putValue(KEY_ACCOUNT, account)

    /**
     * Returns the empty string when nothing is stored or the read fails.
     */
    fun getAccount(): String = getValue(KEY_ACCOUNT, "")

    constructor(sp: SharedPreferences, useFallback: Boolean, fileName: String) {
        this.prefs = sp
        this.useFallback = useFallback
        this.fileName = fileName
    }

    private companion object {
        /**
         * The single key used for the account record.
         */
        const val KEY_ACCOUNT = "SP_KEY_ACCOUNT"
    }
}
