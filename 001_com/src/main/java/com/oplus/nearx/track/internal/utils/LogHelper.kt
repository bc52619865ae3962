/*
 * Holds the process-wide logger and two daemon executors. A task's exception is caught and logged
 * as an error, so it doesn't end its worker thread.
 */
package com.oplus.nearx.track.internal.utils

import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's shared logger, its log helpers, and its two worker queues: post runs tasks one after
 * another, execute runs them on a pool.
 */
object LogHelper {
    @JvmField
    val logger = Logger()

    /**
     * One thread: tasks given to post run in submission order and never overlap. Being daemon
     * threads, they don't keep the process alive.
     */
    private val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "track_task").apply { isDaemon = true } }
    /**
     * A cached pool makes threads as needed and reuses idle ones, so tasks given to execute may
     * run in parallel, in no set order.
     */
    private val ioExecutor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "track_io").apply { isDaemon = true } }

    @JvmStatic
    fun post(task: () -> Unit) {
        serialExecutor.execute { runCatching(task).onFailure { logger.e("LogHelper", "post error", it) } }
    }

    @JvmStatic
    fun execute(task: () -> Unit) {
        ioExecutor.execute { runCatching(task).onFailure { logger.e("LogHelper", "execute error", it) } }
    }

    @JvmStatic
    fun getStackTraceString(throwable: Throwable): String = Log.getStackTraceString(throwable)

    @JvmStatic
    fun throwableToString(throwable: Throwable): String = throwable.toString()

    /**
     * With no arguments the text is logged as is, so a literal % in it is not read as a format
     * sign. A bad format or mismatched arguments also fall back to the raw text: "%d" with "x"
     * logs "%d".
     */
    private fun format(format: String, obj: Array<out Any?>): String =
        if (obj.isEmpty()) format else runCatching { String.format(format, *obj) }.getOrDefault(format)

    @JvmStatic
    fun verbose(tag: String, format: String, error: Throwable?, obj: Array<out Any?>) = logger.v(tag, format(format, obj), error)

    @JvmStatic
    fun debug(tag: String, format: String, error: Throwable?, obj: Array<out Any?>) = logger.d(tag, format(format, obj), error)

    @JvmStatic
    fun info(tag: String, format: String, error: Throwable?, obj: Array<out Any?>) = logger.i(tag, format(format, obj), error)

    @JvmStatic
    fun warn(tag: String, format: String, error: Throwable?, obj: Array<out Any?>) = logger.w(tag, format(format, obj), error)

    @JvmStatic
    fun error(tag: String, format: String, error: Throwable?, obj: Array<out Any?>) = logger.e(tag, format(format, obj), error)
}
