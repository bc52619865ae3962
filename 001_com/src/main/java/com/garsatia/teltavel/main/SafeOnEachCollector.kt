/*
 * Passes each value downstream unchanged, after appending it as a string to the shared builder.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

internal class SafeOnEachCollector<T>(
    private val downstream: FlowCollector<T>,
    private val sb: StringBuilder
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        runCatching {
            sb.append(value as String)
        }.onFailure { e ->
            AppLogger.e("flowExt", "safe onEach error: ${e.message}")
        }
        // This runs even when the append fails, so the builder never blocks the flow.
        downstream.emit(value)
    }
}
