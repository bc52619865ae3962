package com.garsatia.server.content.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * The content SDK's own worker thread: observer registration and the like run on it one at a
 * time, off the caller's thread.
 */
object ThreadExecutor {
    private val worker: CoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "#content_sdk").apply { isDaemon = true }
        }.asCoroutineDispatcher()
    }

    @JvmStatic
    fun getDispatcher(): CoroutineDispatcher = worker
}
