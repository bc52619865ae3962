package com.garsatia.server.content.recommendlist

import com.oplus.utrace.sdk.UTraceContext

/**
 * Told each time the content SDK has a new list of recommended services; context is the trace the
 * change arrived with, null for a first load.
 */
fun interface ListObserver {
    fun onListChanged(list: MutableList<ServiceInfo>, context: UTraceContext?)
}
