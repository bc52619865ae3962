package com.oplus.shortcuts.common.log

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Logging facade of the shortcuts news and player code: a tag and a message per call, written to
 * the Android log at the level that the method names.
 */
object Logger3 {
    /** Whether the verbose diagnostics (client maps and the like) are logged too. */
    @JvmField
    val debugEnabled = AtomicBoolean(false)

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun log(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun proApiD(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) = i(tag, message)

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) = w(tag, message)

    @JvmStatic
    fun warning(tag: String, message: String) = w(tag, message)

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) = e(tag, message)
}
