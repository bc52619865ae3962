/*
 * Shares app-wide threading helpers: a handler on the main looper, a scheduled pool with one
 * thread more than the core count, and two lazily built map readers.
 */
package com.garsatia.teltavel.network.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Shared main-thread handler and scheduled thread pool.
 */
object ExecutorHolder {
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val scheduledExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(
        Runtime.getRuntime().availableProcessors() + 1
    )

    /**
     * A missing key reads as an empty string, never null.
     */
    val dekReader by lazy { { map: Map<String, String> -> map["DEK"] ?: "" } }
    val summaryIdReader by lazy { { map: Map<String, String> -> map["summaryId"] ?: "" } }
}
