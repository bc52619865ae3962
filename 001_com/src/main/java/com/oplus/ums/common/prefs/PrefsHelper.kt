/*
 * Thin wrapper over the app's private "config" SharedPreferences. Every call reopens the file
 * through getPreferences, which turns any failure into null. Readers then fall back to a default
 * and writers skip the write, so callers never see an exception. Writes use apply, so they are
 * queued and saved asynchronously.
 */
package com.oplus.ums.common.prefs

import android.content.Context
import android.content.SharedPreferences
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

object PrefsHelper {

    private const val TAG = "Prefs"

    private const val KEY_TRACK_EVENT_FILTER = "track_event_filter"

    private const val KEY_SHOW_GUIDE = "showGuide"

    fun setShowGuide(showGuide: Boolean) {
        getEditor()?.putBoolean(KEY_SHOW_GUIDE, showGuide)?.apply()
    }

    fun getPreferences(): SharedPreferences? {
        return try {
            UmsEnv.getApplicationContext()
                .getSharedPreferences("config", Context.MODE_PRIVATE)
        } catch (t: Throwable) {
            LogUtils2.logE(TAG, "getPrefs error: $t")
            null
        }
    }

    /**
     * A missing key and unavailable preferences both yield 0.
     */
    fun getLong(key: String): Long = getPreferences()?.getLong(key, 0) ?: 0

    /**
     * The value comes before the key here, unlike putString2 and putInt2.
     */
    fun putLong(value: Long, key: String) {
        getEditor()?.putLong(key, value)?.apply()
    }

    /**
     * An absent filter becomes an empty string, while the log line shows the raw value, which may
     * be null.
     */
    fun getTrackEventFilter(): String {
        val value = getPreferences()?.getString(KEY_TRACK_EVENT_FILTER, null)
        LogUtils2.logD(TAG, "getStringWithDef(key:$KEY_TRACK_EVENT_FILTER, value:$value)")
        return value ?: ""
    }

    fun getString2(key: String): String? {
        val value = getPreferences()?.getString(key, null)
        LogUtils2.logD(TAG, "getString(key:$key, value:$value)")
        return value
    }

    fun putString2(key: String, value: String) {
        LogUtils2.logD(TAG, "putString(key:$key, value:$value)")
        getEditor()?.putString(key, value)?.apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getPreferences()?.getInt(key, defaultValue) ?: defaultValue
    }

    fun putInt2(key: String, value: Int) {
        LogUtils2.logD(TAG, "putInt(key:$key, value:$value)")
        getEditor()?.putInt(key, value)?.apply()
    }

    fun getEditor(): SharedPreferences.Editor? = getPreferences()?.edit()
}
