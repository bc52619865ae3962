/*
 * Suspend block that logs the caller's prefix, the entrance package name and the given
 * isSupportNordeVia result, then passes that same result to the callback.
 */
package com.oplus.seedling.sdk

import logging.LogLevelHolder
import util.TraceUtil
import kotlinx.coroutines.CoroutineScope

internal class SeedlingSdkIsSupportNordeViaClosure3x2(
    private val preMsg: String,
    private val result: Boolean,
    private val callback: (isSupportNordeViaSuccess: Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LogLevelHolder.i(
            "SeedlingSdkInterface",
            "$preMsg, finally to " +
                    "entrancePkgName:${SeedlingSdk.entrancePkgName}, isSupportNordeVia:$result"
        )
        // Only the callback runs inside this trace section, so the trace measures its time apart
        // from the logging above.
        TraceUtil.beginSection("panta:sdk:isSupportNordeVia.callback")
        callback.invoke(result)
        TraceUtil.endSection()
    }
}
