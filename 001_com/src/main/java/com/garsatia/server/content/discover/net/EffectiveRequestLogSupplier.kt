/*
 * Builds a log line from a query count, a cache size and an over count when invoked.
 */
package com.garsatia.server.content.discover.net

import kotlin.jvm.internal.Ref

class EffectiveRequestLogSupplier(
    val newQueryCount: Ref.IntRef,
    val cachedIntents: List<*>,
    val overCount: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Reads newQueryCount.element at invoke time, so a count changed after construction shows
        // its latest value.
        return "getEffectiveRequest newQueryCount: ${newQueryCount.element}, cacheSize: ${cachedIntents.size}, overCount: $overCount"
    }
}
