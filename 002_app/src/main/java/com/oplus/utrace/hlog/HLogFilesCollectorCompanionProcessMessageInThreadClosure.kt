package com.oplus.utrace.hlog

import com.oplus.utrace.utils.Logs

// Drops the finished uploader for the pushed trace and logs its completion.
internal object HLogFilesCollectorCompanionProcessMessageInThreadClosure : (PushData) -> Unit {

    override fun invoke(it: PushData) {
        // The finished trace's uploader is dropped before completion is logged, so it is no longer
        // tracked once reported.
        HLogFilesCollector.uploaders.remove(it.traceId)
        Logs.d("UTrace.Sdk.HLogFiles", "[${it.traceId}] processMessageInThread() traceId=${it.traceId} is finished")
    }
}
