package com.garsatia.server.content.utils

import app.card.Logger2

/**
 * Records the nodes that a service's intent trace passes in the content SDK (the trace context
 * that the decision provider's row carries) and writes them out on [flush]. Written from its callers.
 */
object TraceNodeRecorder {
    private const val TAG = "TraceNodeRecorder"
    private val pending = mutableListOf<String>()

    fun record(traceContext: String, code: Int, nodeName: String) {
        synchronized(pending) { pending.add("$nodeName($code) trace:$traceContext") }
    }

    fun flush() {
        val nodes = synchronized(pending) { pending.toList().also { pending.clear() } }
        nodes.forEach { Logger2.info(TAG, "[intent_trace] $it") }
    }
}
