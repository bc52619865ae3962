package com.garsatia.fundation.internal.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The card SDK's threads: the main thread's handler and the SDK's own background thread. */
object ThreadUtils {
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val background: ExecutorService by lazy {
        Executors.newSingleThreadExecutor(GarsatiaCardSdkThreadFactory())
    }

    /** Posts the task to the main thread. */
    fun post(task: () -> Unit) {
        mainHandler.post(task)
    }

    /** Runs the task at once on the main thread, else posts it there. */
    fun runOnMainThread(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else mainHandler.post(task)
    }

    fun runOnBackground(task: Runnable) {
        background.execute(task)
    }

    fun runTask(task: Runnable) {
        background.execute(task)
    }

    fun execute(task: () -> Unit) {
        background.execute(task)
    }
}
