/*
 * Forwards to android.util.Log under the caller's tag. i, w and e always write; d writes only
 * after init has found the app's debuggable flag set.
 */
package com.oplus.utrace.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The log of the utrace core; debug lines only in a debuggable app.
 */
object Logs {
    /**
     * Volatile, so the value init sets is seen by d on other threads. It stays false before init,
     * so debug lines until then are dropped.
     */
    @Volatile
    var debuggable: Boolean = false
        private set

    fun init(context: Context) {
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        if (debuggable) Log.d(tag, msg, throwable)
    }

    fun i(tag: String, msg: String, throwable: Throwable? = null) {
        Log.i(tag, msg, throwable)
    }

    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        Log.w(tag, msg, throwable)
    }

    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
