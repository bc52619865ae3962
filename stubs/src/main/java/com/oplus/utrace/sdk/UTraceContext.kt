// Stand-in for the trace context of the utrace client SDK, which can't be had: one span of a trace,
// with the tags and errors recorded on it.
package com.oplus.utrace.sdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class UTraceContext internal constructor(
    val traceId: String,
    val spanId: String,
    val spanName: String?,
    val parent: UTraceContext?
) {
    val traceTags: MutableMap<String, String> = parent?.traceTags ?: ConcurrentHashMap()
    val spanTags: MutableMap<String, String> = ConcurrentHashMap()
    val errors: MutableList<Pair<Int, String>> = CopyOnWriteArrayList()
    val startTime: Long = System.currentTimeMillis()

    @Volatile
    var endTime: Long = 0L
        internal set

    override fun toString(): String = "UTraceContext(traceId=$traceId, spanId=$spanId, spanName=$spanName)"
}
