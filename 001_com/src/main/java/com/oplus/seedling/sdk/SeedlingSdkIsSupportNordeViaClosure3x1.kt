package com.oplus.seedling.sdk

import logging.LogLevelHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that reports isSupportNordeVia as false without any check; the log blames the
 * user not being unlocked.
 */
internal class SeedlingSdkIsSupportNordeViaClosure3x1(
    private val preMsg: String,
    private val callback: (isSupportNordeViaSuccess: Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LogLevelHolder.i(
            "SeedlingSdkInterface",
            "$preMsg, finally to " +
                    "entrancePkgName:${SeedlingSdk.entrancePkgName}, isSupportNordeVia:false, because is not userUnlocked"
        )
        callback.invoke(false)
    }
}
