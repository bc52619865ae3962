// Stand-in for the logger of the vendor's common network library, which can't be had: it writes to
// android.util.Log at or above its level, and first offers each line to the hook that is set, which
// may take it over.
package com.heytap.common

import android.util.Log

class Logger(private val level: LogLevel = LogLevel.LEVEL_ERROR, private val tagPrefix: String = "") {

    /** Takes over a log line when it returns true. */
    interface LogHook {
        fun d(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun i(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun v(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun w(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun e(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
    }

    @Volatile
    private var hook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        this.hook = hook
    }

    private fun write(priority: LogLevel, tag: String?, msg: String?, throwable: Throwable?, obj: Array<out Any?>) {
        val t = tag ?: ""
        val m = msg ?: ""
        val taken = hook?.let {
            when (priority) {
                LogLevel.LEVEL_VERBOSE -> it.v(t, m, throwable, *obj)
                LogLevel.LEVEL_DEBUG -> it.d(t, m, throwable, *obj)
                LogLevel.LEVEL_INFO -> it.i(t, m, throwable, *obj)
                LogLevel.LEVEL_WARNING -> it.w(t, m, throwable, *obj)
                else -> it.e(t, m, throwable, *obj)
            }
        } ?: false
        if (taken || priority.ordinal < level.ordinal) return
        val fullTag = if (tagPrefix.isEmpty()) t else "$tagPrefix.$t"
        when (priority) {
            LogLevel.LEVEL_VERBOSE -> Log.v(fullTag, m, throwable)
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, m, throwable)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, m, throwable)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, m, throwable)
            else -> Log.e(fullTag, m, throwable)
        }
    }

    fun v(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = write(LogLevel.LEVEL_VERBOSE, tag, msg, throwable, obj)
    fun d(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = write(LogLevel.LEVEL_DEBUG, tag, msg, throwable, obj)
    fun i(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = write(LogLevel.LEVEL_INFO, tag, msg, throwable, obj)
    fun w(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = write(LogLevel.LEVEL_WARNING, tag, msg, throwable, obj)
    fun e(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = write(LogLevel.LEVEL_ERROR, tag, msg, throwable, obj)

    fun verbose(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = v(tag, msg, throwable, *obj)
    fun debug(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = d(tag, msg, throwable, *obj)
    fun info(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = i(tag, msg, throwable, *obj)
    fun warn(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = w(tag, msg, throwable, *obj)
    fun error(tag: String?, msg: String?, throwable: Throwable? = null, vararg obj: Any?) = e(tag, msg, throwable, *obj)

    /** Debug lines of the config client: log, a and out are its names for them. */
    fun log(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
    fun a(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
    fun out(tag: String?, msg: String?, throwable: Throwable? = null) = d(tag, msg, throwable)
}
