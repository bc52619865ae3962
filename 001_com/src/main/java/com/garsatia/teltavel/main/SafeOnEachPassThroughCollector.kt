package com.garsatia.teltavel.main

import app.log.AppLogger
import com.garsatia.teltavel.main.MainUiState.TeltaVelState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands each cards state to the fragment's list of normal items; a failure is logged and the state
 * is still passed downstream.
 */
class SafeOnEachPassThroughCollector(
    private val downstream: FlowCollector<TeltaVelState?>,
    private val fragment: TeltaVelFragment
) : FlowCollector<TeltaVelState?> {
    override suspend fun emit(value: TeltaVelState?) {
        runCatching { fragment.contentAdapter.submitList(value?.cards) }.exceptionOrNull()?.let { e ->
            AppLogger.error("flowExt", "safe onEach error: ${e.message}")
        }
        downstream.emit(value)
    }
}
