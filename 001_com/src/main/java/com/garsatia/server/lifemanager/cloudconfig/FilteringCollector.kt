/*
 * Forwards a config list downstream only when some row's name is among the given names; other
 * emissions are dropped.
 */
package com.garsatia.server.lifemanager.cloudconfig

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector<T>(
    private val downstream: FlowCollector<T>,
    private vararg val names: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
            with(value as List<ConfigData>) {
                if (any { it.name in names }) {
                    downstream.emit(value)
                }
            }
    }
}
