package com.oplus.nearx.track.internal.storage.sp

import android.content.SharedPreferences

/**
 * The SDK's key-value settings; puts take the value first, then the key.
 */
open class SharePreferenceStore(private val preferences: SharedPreferences) {

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun getInt(key: String, defValue: Int = 0): Int = preferences.getInt(key, defValue)

    fun getLong(key: String, defValue: Long = 0L): Long = preferences.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = preferences.getBoolean(key, defValue)

    fun putString(value: String?, key: String) = preferences.edit().putString(key, value).apply()

    fun putInt(value: Int, key: String) = preferences.edit().putInt(key, value).apply()

    fun putLong(value: Long, key: String) = preferences.edit().putLong(key, value).apply()

    fun putBoolean(value: Boolean, key: String) = preferences.edit().putBoolean(key, value).apply()

    /**
     * Whether the next event-rule request is the app id's first one.
     */
    fun setFirstRequestEventRule(isFirst: Boolean) = putBoolean(isFirst, "is_first_request_event_rule")
}
