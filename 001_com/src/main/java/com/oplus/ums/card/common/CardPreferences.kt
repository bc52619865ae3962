/*
 * Wraps a lazily opened private "card_config" SharedPreferences in a process-wide singleton with
 * string and int accessors. Every accessor first calls ensurePreferences, which opens the file
 * once under a lock. If opening fails, the field stays null, writes silently do nothing and reads
 * return their defaults. Writes go through getEditor and apply, so they are committed
 * asynchronously.
 */
package com.oplus.ums.card.common

import android.content.Context
import android.content.SharedPreferences
import com.oplus.ums.card.common.log.CardLogger

internal object CardPreferences {
    private const val TAG = "CardPrefs"

    /**
     * Volatile so that the unlocked null check in ensurePreferences sees an instance published by
     * another thread.
     */
    @Volatile
    var preferences: SharedPreferences? = null

    @JvmStatic
    fun getEditor(): SharedPreferences.Editor? {
        val editor = preferences?.edit()
        if (editor == null) {
            CardLogger.debugLazy(TAG) {
                "getEditor is null"
            }
        }
        return editor
    }

    fun putString(key: String, value: String) {
        ensurePreferences()
        CardLogger.debugLazy(TAG) { "putString(key:$key, value:$value), preferences is null: ${preferences == null}" }
        val editor = getEditor()
        editor?.putString(key, value)?.apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        ensurePreferences()
        // Reads with a null default so that a missing key and a failed open both fall back to
        // defaultValue.
        val value = preferences?.getString(key, null)
        CardLogger.debugLazy(TAG) { "getStringWithDef(key:$key, value:$value), preferences is null: ${preferences == null}" }
        return value ?: defaultValue
    }

    fun putInt(key: String, value: Int) {
        ensurePreferences()
        CardLogger.debugLazy(TAG) { "putInt(key:$key, value:$value), preferences is null: ${preferences == null}" }
        getEditor()?.putInt(key, value)?.apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        ensurePreferences()
        val value = preferences?.getInt(key, defaultValue) ?: defaultValue
        CardLogger.debugLazy(TAG) { "getInt(key:$key, value:$value), preferences is null: ${preferences == null}" }
        return value
    }

    fun ensurePreferences() {
        if (preferences == null) {
            synchronized(this) {
                runCatching {
                    // Checked again inside the lock because another thread may have opened the
                    // file while this one waited.
                    if (preferences == null) {
                        preferences = Injector.context.getSharedPreferences("card_config", Context.MODE_PRIVATE)
                    }
                }.onFailure {
                    CardLogger.debugLazy(TAG) { "initPreferences error: $it" }
                }
            }
        }
    }
}
