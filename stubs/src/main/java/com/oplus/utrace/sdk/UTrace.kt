// Stand-in for the trace entry of the utrace client SDK, which can't be had: spans are kept in their
// UTraceContext and written to logcat when they end or record an error; nothing is uploaded.
package com.oplus.utrace.sdk

import android.util.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

object UTrace {
    private const val TAG = "UTrace.Sdk"
    private val spanSeq = AtomicLong()

    /**
     * Starts a span under parent, or a new trace when parent is null.
     */
    @JvmStatic
    @JvmOverloads
    fun start(parent: UTraceContext?, traceName: String? = null, spanName: String? = null): UTraceContext {
        val traceId = parent?.traceId ?: (traceName ?: "") + UUID.randomUUID().toString().replace("-", "")
        return UTraceContext(traceId, spanSeq.incrementAndGet().toString(), spanName, parent)
    }

    @JvmStatic
    fun end(context: UTraceContext?) {
        context ?: return
        context.endTime = System.currentTimeMillis()
        Log.d(TAG, "end $context cost=${context.endTime - context.startTime}ms spanTags=${context.spanTags} traceTags=${context.traceTags}")
    }

    @JvmStatic
    fun error(context: UTraceContext?, code: Int, message: String) {
        context ?: return
        context.errors.add(code to message)
        Log.w(TAG, "error $context code=$code message=$message")
    }

    @JvmStatic
    fun addTraceTags(context: UTraceContext?, tags: Map<String, String>) {
        context?.traceTags?.putAll(tags)
    }

    @JvmStatic
    fun addSpanTags(context: UTraceContext?, tags: Map<String, String>) {
        context?.spanTags?.putAll(tags)
    }
}
