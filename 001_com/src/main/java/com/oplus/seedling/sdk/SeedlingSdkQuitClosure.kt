/*
 * Suspend block that logs a start message, then calls quit on the shared PluginManager instance,
 * ignoring its scope.
 */
package com.oplus.seedling.sdk

import logging.LogLevelHolder
import com.oplus.seedling.sdk.plugin.PluginManager
import kotlinx.coroutines.CoroutineScope

internal class SeedlingSdkQuitClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LogLevelHolder.i("SeedlingSdkInterface", "begin PluginManager.sInstance.quit()")
        PluginManager.sInstance.quit()
    }
}
