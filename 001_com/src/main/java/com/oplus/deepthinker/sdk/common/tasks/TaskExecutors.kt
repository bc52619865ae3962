/*
 * Holds one lazily built instance that hands out four shared executors: a cached thread pool, a
 * coroutine scope on the default dispatcher, an executor that runs work on the calling thread, and
 * one that posts to the main looper. The pool, scope and main executor are built on first use and
 * then reused.
 */
package com.oplus.deepthinker.sdk.common.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Where tasks and their listeners run: a background pool, a coroutine scope, the calling thread,
 * or the main thread.
 */
class TaskExecutors private constructor() {
    private val backgroundPool: ExecutorService by lazy { Executors.newCachedThreadPool() }
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope's other children.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    private val immediateExecutor = Executor { it.run() }
    private val mainExecutor by lazy {
        val handler = Handler(Looper.getMainLooper())
        Executor { handler.post(it) }
    }

    fun getExecutor(): Executor = backgroundPool

    fun getCoroutineScope(): CoroutineScope = scope

    fun getImmediate(): Executor = immediateExecutor

    fun getMainThread(): Executor = mainExecutor

    companion object {
        private val sInstance by lazy { TaskExecutors() }

        @JvmStatic
        fun getInstance(): TaskExecutors = sInstance
    }
}
