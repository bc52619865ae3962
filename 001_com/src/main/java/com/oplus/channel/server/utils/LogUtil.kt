/*
 * Writes Android log lines under tags with the Channel. prefix; info, warning and error lines go
 * out unconditionally, while debug lines follow isDebug, which registerDebugContentObserver ties
 * to the global developer-options setting and keeps in step through a content observer.
 */
package com.oplus.channel.server.utils

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import android.util.Log

/**
 * Log of the channel: debug lines are written while the developer options are on.
 */
object LogUtil {
    private const val PREFIX = "Channel."

    @Volatile
    var isDebug = false
        private set

    fun d(tag: String, msg: String) {
        if (isDebug) Log.d(PREFIX + tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(PREFIX + tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(PREFIX + tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(PREFIX + tag, msg)
    }

    fun registerDebugContentObserver(context: Context) {
        val resolver = context.contentResolver
        val update = {
            isDebug = Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
        }
        // Reading the setting once at registration sets isDebug before any change arrives; only
        // the value 1 turns debug on, and a missing setting reads as 0.
        update()
        resolver.registerContentObserver(
            Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), false,
            object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) = update()
            }
        )
    }
}
