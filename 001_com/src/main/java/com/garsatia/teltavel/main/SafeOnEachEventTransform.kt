/*
 * Wraps an event flow so that each collection feeds every event through SafeOnEachEventCollector,
 * which handles it on the fragment before passing it on.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SafeOnEachEventTransform(
    private val flow: Flow<TeltaVelEvent>,
    private val fragment: TeltaVelFragment
) : Flow<TeltaVelEvent> {
    override suspend fun collect(collector: FlowCollector<TeltaVelEvent>) {
        flow.collect(SafeOnEachEventCollector(collector, fragment))
    }
}
