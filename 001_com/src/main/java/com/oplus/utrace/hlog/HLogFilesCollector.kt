package com.oplus.utrace.hlog

import java.util.concurrent.ConcurrentHashMap

/**
 * A request to collect and upload the log files of one trace.
 */
data class PushData(val traceId: String)

/**
 * The log-file uploads in progress, by trace id.
 */
internal object HLogFilesCollector {
    val uploaders = ConcurrentHashMap<String, PushData>()
}
