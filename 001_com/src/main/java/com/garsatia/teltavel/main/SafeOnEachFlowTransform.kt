/*
 * Wraps a nullable TeltaVelState flow so that each collect call runs the upstream flow through a
 * SafeOnEachPassThroughCollector built from the caller's collector and the fragment.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.main.MainUiState.TeltaVelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SafeOnEachFlowTransform(
    private val flow: Flow<TeltaVelState?>,
    private val fragment: TeltaVelFragment
) : Flow<TeltaVelState?> {
    override suspend fun collect(collector: FlowCollector<TeltaVelState?>) {
        flow.collect(SafeOnEachPassThroughCollector(collector, fragment))
    }
}
