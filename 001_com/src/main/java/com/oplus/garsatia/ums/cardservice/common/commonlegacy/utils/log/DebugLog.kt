package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log

import android.content.Context
import android.os.Handler
import android.util.Log
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.utrace.sdk.ULog

/**
 * Logger of the card service. Every tag gets the "CardService[1006192]." prefix and long messages are
 * written in pieces of 2000 characters. A line is written when its level is at least [logLevel];
 * lambda messages are built only then.
 */
object DebugLog {
    private const val TAG_PREFIX = "CardService[1006192]."
    private const val CHUNK_SIZE = 2000

    /** Lowest level written: debug while the app's log switch is on, info otherwise. */
    @JvmField
    @Volatile
    var logLevel = if (LogUtils2.enabled) Log.DEBUG else Log.INFO

    /** Puts the thread name before each piece of a message. */
    @JvmField
    @Volatile
    var showThreadName = true

    val isDebugEnabled: Boolean
        get() = logLevel <= Log.DEBUG

    /** Wraps the handler of the main thread. */
    class MainThreadHandler(val handler: Handler)

    /** Takes the level from the app's log switch when the card service starts in the host. */
    @JvmStatic
    fun init(context: Context) = setDebuggable(LogUtils2.enabled)

    @JvmStatic
    fun setDebuggable(debuggable: Boolean) {
        logLevel = if (debuggable) Log.DEBUG else Log.INFO
    }

    private fun write(priority: Int, tag: String, message: String, throwable: Throwable? = null) {
        if (priority < logLevel) return
        val fullTag = TAG_PREFIX + tag
        val prefix = if (showThreadName) "(${Thread.currentThread().name})" else ""
        var rest = message
        while (rest.length > CHUNK_SIZE) {
            print(priority, fullTag, prefix + rest.substring(0, CHUNK_SIZE), null)
            rest = rest.substring(CHUNK_SIZE)
        }
        print(priority, fullTag, prefix + rest, throwable)
    }

    private fun print(priority: Int, tag: String, message: String, throwable: Throwable?) {
        when (priority) {
            Log.VERBOSE -> ULog.v(tag, message)
            Log.DEBUG -> ULog.d(tag, message)
            Log.INFO -> ULog.i(tag, message)
            Log.WARN -> if (throwable == null) ULog.w(tag, message) else ULog.w(tag, message, throwable)
            else -> if (throwable == null) ULog.e(tag, message) else ULog.e(tag, message, throwable)
        }
    }

    private fun writeLazily(priority: Int, tag: String, msg: () -> Any?) {
        if (priority >= logLevel) write(priority, tag, "${msg()}")
    }

    @JvmStatic
    fun verbose(tag: String, message: String?) = write(Log.VERBOSE, tag, "$message")

    // Debug
    @JvmStatic
    fun debug(tag: String, message: String?) = write(Log.DEBUG, tag, "$message")

    @JvmStatic
    fun debug(tag: String, msg: () -> Any?) = writeLazily(Log.DEBUG, tag, msg)

    @JvmStatic
    fun d(tag: String, message: String?) = debug(tag, message)

    @JvmStatic
    fun debugLazy(tag: String, msg: () -> Any?) = debug(tag, msg)

    @JvmStatic
    fun logLazy(tag: String, msg: () -> Any?) = debug(tag, msg)

    // Info
    @JvmStatic
    fun info(tag: String, message: String?) = write(Log.INFO, tag, "$message")

    @JvmStatic
    fun i(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun i(tag: String, msg: () -> Any?) = writeLazily(Log.INFO, tag, msg)

    @JvmStatic
    fun log(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun important(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun notice(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun infoLazy(tag: String, msg: () -> Any?) = i(tag, msg)

    // Warn
    @JvmStatic
    fun warn(tag: String, message: String?) = write(Log.WARN, tag, "$message")

    @JvmStatic
    fun w(tag: String, message: String?) = warn(tag, message)

    // Error
    @JvmStatic
    fun error(tag: String, message: String?) = write(Log.ERROR, tag, "$message")

    @JvmStatic
    fun e(tag: String, message: String?) = error(tag, message)

    @JvmStatic
    fun e(tag: String, message: String?, throwable: Throwable?) = write(Log.ERROR, tag, "$message", throwable)
}
