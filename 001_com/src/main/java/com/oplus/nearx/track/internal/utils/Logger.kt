package com.oplus.nearx.track.internal.utils

import android.util.Log

/**
 * The track SDK's log: every line goes to logcat under "Track.<tag>"; verbose and debug lines only
 * while debug logging is on.
 */
class Logger(@Volatile var debugEnabled: Boolean = false) {

    private fun tagOf(tag: String) = "Track.$tag"

    fun v(tag: String, msg: String, throwable: Throwable? = null) {
        if (debugEnabled) Log.v(tagOf(tag), msg, throwable)
    }

    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        if (debugEnabled) Log.d(tagOf(tag), msg, throwable)
    }

    fun i(tag: String, msg: String, throwable: Throwable? = null) {
        Log.i(tagOf(tag), msg, throwable)
    }

    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        Log.w(tagOf(tag), msg, throwable)
    }

    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tagOf(tag), msg, throwable)
    }

    fun trace(tag: String, msg: String, throwable: Throwable? = null) = v(tag, msg, throwable)

    fun debug(tag: String, msg: String, throwable: Throwable? = null) = d(tag, msg, throwable)

    fun log(tag: String, msg: String, throwable: Throwable? = null) = d(tag, msg, throwable)

    fun info(tag: String, msg: String, throwable: Throwable? = null) = i(tag, msg, throwable)

    fun warn(tag: String, msg: String, throwable: Throwable? = null) = w(tag, msg, throwable)

    fun error(tag: String, msg: String, throwable: Throwable? = null) = e(tag, msg, throwable)

    companion object {
        // The static forms that the SDK's decompiled callers use; the last Int is the mask of the
        // defaulted arguments, which changes nothing here.
        @JvmStatic
        fun log(logger: Logger, tag: String, msg: String, mask: Int) = logger.d(tag, msg)

        @JvmStatic
        fun debug(logger: Logger, tag: String, msg: String, mask: Int) = logger.d(tag, msg)

        @JvmStatic
        fun info(logger: Logger, tag: String, msg: String) = logger.i(tag, msg)

        @JvmStatic
        fun warn(logger: Logger, tag: String, msg: String, throwable: Throwable?, mask: Int) = logger.w(tag, msg, throwable)

        @JvmStatic
        fun error(logger: Logger, tag: String, msg: String, throwable: Throwable?, mask: Int) = logger.e(tag, msg, throwable)
    }
}
