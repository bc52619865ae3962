package com.garsatia.server.content.utils

import android.net.Uri
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import app.card.Logger2

/**
 * The content SDK's trace helpers over the utrace SDK: a trace per change that the decision
 * providers announce, its context handed to the provider in the query URI, its errors and tags.
 * A null context means no trace, and every call then does nothing. Written from its callers.
 */
object UTraceUtils {
    private const val TAG = "UTraceUtils"
    private const val PARAM_TRACE_ID = "utrace_trace_id"
    private const val PARAM_SPAN_ID = "utrace_span_id"
    private const val PARAM_ENGINE_VERSION = "engine_version"

    enum class ErrorType { IPC, CAUGHT, PROCEDURE }

    fun isTraceEnabled(context: UTraceContext?): Boolean = context != null

    /**
     * Starts a trace of the given code; [spanName] names its first span (the changed URI).
     */
    fun startTrace(code: String, spanName: String?): UTraceContext = UTrace.start(null, code, spanName)

    fun createContext(code: String, spanName: String?): UTraceContext = startTrace(code, spanName)

    fun describeUri(uri: Uri?): String? = uri?.toString()

    fun parseUri(uri: Uri?): String? = describeUri(uri)

    fun addAttributes(context: UTraceContext?, attributes: Map<String, String>) =
        UTrace.addTraceTags(context, attributes)

    fun report(context: UTraceContext?, tags: Map<String, String>) = UTrace.addSpanTags(context, tags)

    fun decisionServiceIdsTrace(context: UTraceContext?, tags: Map<String, String>) = report(context, tags)

    fun endTrace(context: UTraceContext?) = UTrace.end(context)

    fun end(context: UTraceContext?) = endTrace(context)

    fun reportError(context: UTraceContext?, type: ErrorType, message: String, code: Int) {
        context ?: return
        UTrace.error(context, code, "$type:$message")
        Logger2.error(TAG, "errorCode:$code errorType:$type, uTraceContext:$context, errorInfo:$message")
    }

    fun error(context: UTraceContext?, type: ErrorType, message: String, code: Int) =
        reportError(context, type, message, code)

    /**
     * The URI with the trace's ids, so the provider's side can join the trace; unchanged without one.
     */
    fun appendTraceContext(context: UTraceContext?, uri: Uri): Uri {
        context ?: return uri
        return uri.buildUpon()
            .appendQueryParameter(PARAM_TRACE_ID, context.traceId)
            .appendQueryParameter(PARAM_SPAN_ID, context.spanId)
            .build()
    }

    fun withTrace(context: UTraceContext?, uri: Uri): Uri = appendTraceContext(context, uri)

    /**
     * As [appendTraceContext], with the seedling engine version that the querying app runs.
     */
    fun appendTraceContextWithEngine(context: UTraceContext?, uri: Uri, engineVersion: Int): Uri =
        appendTraceContext(context, uri).buildUpon()
            .appendQueryParameter(PARAM_ENGINE_VERSION, engineVersion.toString())
            .build()

    fun withTraceAndVersion(context: UTraceContext?, uri: Uri, engineVersion: Int): Uri =
        appendTraceContextWithEngine(context, uri, engineVersion)
}
