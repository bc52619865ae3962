package com.oplus.shortcuts.common.coroutine

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Shared coroutine scopes of the shortcuts news and player code. Background work runs on the
 * "CommonIO" threads of [CommonIoThreadFactory]; UI blocks run on the main thread.
 */
object CommonCoroutine {
    private val ioDispatcher = Executors.newCachedThreadPool(CommonIoThreadFactory()).asCoroutineDispatcher()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Scope for background work; a failing child does not cancel the others. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)

    val ioScope: CoroutineScope get() = scope

    /** Scope that lives as long as the process, for work not tied to one component. */
    val globalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun scope(): CoroutineScope = scope

    /** Runs [block] now when called on the main thread, else posts it there. */
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /** Posts [block] to the main thread, to run after the current frame's work. */
    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    /** Launches [block] on the main thread. */
    fun launch(block: () -> Unit) {
        mainScope.launch { block() }
    }
}
