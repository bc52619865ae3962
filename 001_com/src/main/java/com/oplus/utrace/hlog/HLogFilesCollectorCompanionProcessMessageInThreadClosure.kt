/*
 * When a pushed message finishes processing, removes that trace id's entry from the collector's
 * uploaders, then logs at debug level that the trace finished.
 */
package com.oplus.utrace.hlog

import com.oplus.utrace.utils.Logs

internal object HLogFilesCollectorCompanionProcessMessageInThreadClosure : (PushData) -> Unit {

    override fun invoke(message: PushData) {
        HLogFilesCollector.uploaders.remove(message.traceId)
        Logs.d(
            "UTrace.Sdk.HLogFiles",
            "[${message.traceId}] processMessageInThread() traceId=${message.traceId} is finished"
        )
    }
}
