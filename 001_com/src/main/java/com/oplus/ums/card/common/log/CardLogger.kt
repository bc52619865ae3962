/*
 * Sends all of the card module's logging through one write step, which adds the tag prefix and
 * hands the line to a replaceable delegate. By default that delegate forwards each line to ULog at
 * the matching level. The many entry points are aliases for a few behaviours: debug and verbose
 * lines that depend on the switch, info, warn and error lines that are always written, and chunked
 * forms that split long text. The debug switch lives in one AtomicBoolean, which setDebuggable
 * mirrors into a StateFlow.
 */
package com.oplus.ums.card.common.log

import android.util.Log
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.utrace.sdk.ULog
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Where the card logger's lines are written.
 */
interface LogDelegate {
    /**
     * priority is an android.util.Log level; throwable is null for lines that carry none.
     */
    fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
}

/**
 * Logger of the card module. Every tag gets the "CardConfig." prefix; debug and verbose lines are
 * written only while [enabled] is on, the other levels always. Lambda messages are built only when
 * their line is written.
 */
object CardLogger {
    private const val TAG_PREFIX = "CardConfig."
    /**
     * This is the longest piece, in characters, that a chunked call writes as one line.
     */
    private const val CHUNK_SIZE = 2000

    /** Debug switch of the card module; it follows the app's log switch. */
    @JvmField
    val enabled = AtomicBoolean(LogUtils2.enabled)

    /**
     * This returns the same AtomicBoolean as enabled, so setting it here flips the switch but
     * leaves debuggableFlow unchanged; only setDebuggable updates both.
     */
    val debugEnabled: AtomicBoolean
        get() = enabled

    val isEnabled: AtomicBoolean
        get() = enabled

    /** Holds the debug switch and emits each change of it. */
    @JvmField
    val debuggableFlow = MutableStateFlow(enabled.get())

    /**
     * The delegate can be swapped at run time; each write reads the current delegate, so lines
     * after a swap go to the new one.
     */
    @JvmField
    var delegate: LogDelegate = object : LogDelegate {
        override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
            // Verbose, debug and info drop any throwable; any priority besides the four listed,
            // such as Log.ERROR or Log.ASSERT, goes to ULog.e.
            when (priority) {
                Log.VERBOSE -> ULog.v(tag, message)
                Log.DEBUG -> ULog.d(tag, message)
                Log.INFO -> ULog.i(tag, message)
                Log.WARN -> if (throwable == null) ULog.w(tag, message) else ULog.w(tag, message, throwable)
                else -> if (throwable == null) ULog.e(tag, message) else ULog.e(tag, message, throwable)
            }
        }
    }

    @JvmStatic
    fun isDebug(): Boolean = enabled.get()

    @JvmStatic
    fun setDebuggable(debuggable: Boolean) {
        // The flag is set before the flow, so a collector woken by the new value already finds
        // that isDebug() agrees with it.
        enabled.set(debuggable)
        debuggableFlow.value = debuggable
    }

    /**
     * For example, tag "Feed" is written as "CardConfig.Feed".
     */
    private fun write(priority: Int, tag: String, message: String, throwable: Throwable? = null) =
        delegate.log(priority, TAG_PREFIX + tag, message, throwable)

    /** Long messages go out in pieces of [CHUNK_SIZE] characters; withThread puts the thread name first. */
    private fun writeChunked(priority: Int, tag: String, message: String, withThread: Boolean) {
        val text = if (withThread) "(${Thread.currentThread().name})$message" else message
        // A 4500-character text goes out as pieces of 2000, 2000 and 500; an empty text chunks to
        // no pieces, so ifEmpty still writes one empty line.
        text.chunked(CHUNK_SIZE).ifEmpty { listOf(text) }.forEach { write(priority, tag, it) }
    }

    // Verbose and debug
    @JvmStatic
    fun verbose(tag: String, msg: () -> Any?) {
        // The lambda runs only when the switch is on; a null result is written as "null".
        if (enabled.get()) write(Log.VERBOSE, tag, "${msg()}")
    }

    @JvmStatic
    fun debug(tag: String, message: String?) {
        if (enabled.get()) write(Log.DEBUG, tag, "$message")
    }

    @JvmStatic
    fun debug(tag: String, msg: () -> Any?) {
        if (enabled.get()) write(Log.DEBUG, tag, "${msg()}")
    }

    /**
     * This behaves like the lambda form of debug: the switch gates it, and the message is built
     * only when it is written.
     */
    @JvmStatic
    fun debugLazy(tag: String, onCacheMiss: () -> Any?) = debug(tag, onCacheMiss)

    @JvmStatic
    fun dbeugLazy(tag: String, msg: () -> Any?) = debug(tag, msg)

    @JvmStatic
    fun logDebugLazy(tag: String, msg: () -> Any?) = debug(tag, msg)

    @JvmStatic
    fun logLazy(tag: String, msg: () -> Any?) = debug(tag, msg)

    @JvmStatic
    fun logDeferred(tag: String, msg: () -> Any?) = debug(tag, msg)

    @JvmStatic
    fun logDebug(tag: String, message: String?) = debug(tag, message)

    @JvmStatic
    fun d(tag: String, message: String?) = debug(tag, message)

    @JvmStatic
    fun d(tag: String, msg: () -> Any?) = debug(tag, msg)

    /** The detail is appended to the message as it is. */
    @JvmStatic
    fun d(tag: String, message: String, detail: String?) = debug(tag, message + detail)

    /** One debug line for each element. */
    @JvmStatic
    fun <T> debugEach(tag: String, items: Iterable<T>, msg: (T) -> Any?) {
        // The switch is read once before the loop, so msg is not called for any element while it
        // is off.
        if (enabled.get()) items.forEach { write(Log.DEBUG, tag, "${msg(it)}") }
    }

    @JvmStatic
    fun <K, V> debugEach(tag: String, items: Map<K, V>, msg: (Map.Entry<K, V>) -> Any?) = debugEach(tag, items.entries, msg)

    @JvmStatic
    fun <T> debugLazyEach(tag: String, items: Iterable<T>, msg: (T) -> Any?) = debugEach(tag, items, msg)

    // Info
    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String?, extraString: Boolean = false) {
        // This line is written whatever the debug switch says, as one line with no chunking.
        val text = if (extraString) "(${Thread.currentThread().name})$message" else "$message"
        write(Log.INFO, tag, text)
    }

    /**
     * Because info does not check the switch, the lambda is always called.
     */
    @JvmStatic
    fun info(tag: String, msg: () -> Any?) = info(tag, "${msg()}")

    @JvmStatic
    fun i(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun log(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    @JvmOverloads
    fun infoChunked(tag: String, message: String?, withThread: Boolean = false) =
        writeChunked(Log.INFO, tag, "$message", withThread)

    @JvmStatic
    fun iChunked(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun infoChunk(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun printChunkedLog(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun logInfo(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun logMessage(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun inject(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    @JvmStatic
    fun log(tag: String, message: String?, withThread: Boolean) = infoChunked(tag, message, withThread)

    // Warn
    @JvmStatic
    fun warn(tag: String, message: String?) = write(Log.WARN, tag, "$message")

    @JvmStatic
    fun logWarn(tag: String, message: String?) = warn(tag, message)

    @JvmStatic
    fun w(tag: String, message: String?, throwable: Throwable?) = write(Log.WARN, tag, "$message", throwable)

    @JvmStatic
    fun warnWithThrowable(tag: String, message: String?, throwable: Throwable?) = w(tag, message, throwable)

    // Error
    @JvmStatic
    fun error(tag: String, message: String?) = write(Log.ERROR, tag, "$message")

    /**
     * Unlike the other error forms, this one is chunked and may carry the thread name.
     */
    @JvmStatic
    fun error(tag: String, message: String?, withThread: Boolean) = writeChunked(Log.ERROR, tag, "$message", withThread)

    @JvmStatic
    fun error(tag: String, message: String?, throwable: Throwable?) = write(Log.ERROR, tag, "$message", throwable)

    @JvmStatic
    fun errorWithThrowable(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)

    /**
     * The lambda is called at once, since error lines are always written.
     */
    @JvmStatic
    fun errorLazy(tag: String, msg: () -> Any?) = error(tag, "${msg()}")

    @JvmStatic
    fun e(tag: String, message: String?) = error(tag, message)

    @JvmStatic
    fun e(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)

    @JvmStatic
    fun logError(tag: String, message: String?) = error(tag, message)
}

fun debug(tag: String, message: String?) = CardLogger.debug(tag, message)

fun debugLazy(tag: String, msg: () -> Any?) = CardLogger.debug(tag, msg)

/**
 * Here withThread only adds the thread name; unlike CardLogger.log with the same parameters, the
 * message is not chunked.
 */
fun info(tag: String, message: String?, withThread: Boolean) = CardLogger.info(tag, message, withThread)
