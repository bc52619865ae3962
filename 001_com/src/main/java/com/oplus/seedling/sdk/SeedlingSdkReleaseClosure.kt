/*
 * Suspend block that logs the start of a release, calls release on the shared PluginManager
 * instance, then logs the elapsed time.
 */
package com.oplus.seedling.sdk

import logging.LogLevelHolder
import com.oplus.seedling.sdk.plugin.PluginManager
import kotlinx.coroutines.CoroutineScope

internal class SeedlingSdkReleaseClosure(
    private val method: String,
    private val startTime: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LogLevelHolder.i("SeedlingSdkInterface", "$method Start release. in launch")
        PluginManager.sInstance.release()
        // The cost counts from the caller's startTime, not from when this block began, so any wait
        // before launch is included; startTime 1000 and an end of 1250 logs 250ms.
        LogLevelHolder.i(
            "SeedlingSdkInterface",
            "$method End release. in launch,cost ${System.currentTimeMillis() - startTime}ms"
        )
    }
}
