/*
 * Callback that drops the uploader registered under a PushData's traceId from
 * HLogFilesCollector.uploaders, then logs that the trace finished.
 */
package com.oplus.utrace.hlog

import com.oplus.utrace.utils.Logs

internal object HLogFilesCollectorCompanionProcessMessageInThreadClosure : Function1<PushData, Unit> {
    override fun invoke(pushData: PushData) {
        // Removal comes before the log line, so the finished message is written only after the
        // entry is gone.
        HLogFilesCollector.uploaders.remove(pushData.traceId)
        Logs.d(
            "UTrace.Sdk.HLogFiles",
            "[${pushData.traceId}] processMessageInThread() traceId=${pushData.traceId} is finished"
        )
    }
}
