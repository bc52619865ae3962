/*
 * Wraps Trace calls so tracing can never throw: every method catches any Throwable and only logs
 * it. Async begin/end calls are keyed by a TraceType, and synchronous traceBegin/traceEnd run only
 * when isDebug is true.
 */
package app.groupcard.broadcast

import android.os.Build

import com.oplus.groupcard.plugin.utils.GCPLog
import com.oplus.wrapper.os.Trace

/**
 * Trace埋点工具类，兼容低版本
 */
object TracePrintUtil {

    private const val TAG = "TracePrintUtil"

    @JvmStatic
    fun asyncTraceBegin(type: TraceType) {
        try {
            // NONE is a no-op marker, so callers can pass it without checking first.
            if (type == TraceType.NONE) {
                return
            }
            // From Q on, the type's name and code are passed so the matching asyncTraceEnd closes
            // this section; below Q a synchronous section is opened instead, and its end call
            // passes no name or code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, type.traceName, type.code)
            } else {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, type.traceName)
            }
        } catch (exception: Throwable) {
            GCPLog.info(TAG, "asyncTraceBegin error:$exception")
        }
    }

    @JvmStatic
    fun asyncTraceEnd(type: TraceType) {
        try {
            if (type == TraceType.NONE) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, type.traceName, type.code)
            } else {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        } catch (exception: Throwable) {
            GCPLog.info(TAG, "asyncTraceEnd error:$exception")
        }
    }

    @JvmStatic
    fun traceBegin(description: String, isDebug: Boolean) {
        try {
            if (isDebug) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, description)
            }
        } catch (exception: Throwable) {
            GCPLog.info(TAG, "traceBegin error:$exception")
        }
    }

    @JvmStatic
    fun traceEnd(isDebug: Boolean = false) {
        try {
            if (isDebug) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        } catch (exception: Throwable) {
            GCPLog.info(TAG, "traceEnd error:$exception")
        }
    }

    /**
     * Each type has a distinct code, so async sections of different types are kept apart; NONE's
     * -1 is never passed to Trace.
     */
    enum class TraceType(val code: Int, val traceName: String) {
        NONE(-1, "NONE"),
        GCP_VIEW_ANIMATION_CHILD_CARD(1001, "group_card_animation: child_card"),
        GCP_VIEW_ANIMATION_CAROUSEL(1002, "group_card_animation: carousel"),
        GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT(1003, "group_card_animation: carousel_layout")
    }
}
