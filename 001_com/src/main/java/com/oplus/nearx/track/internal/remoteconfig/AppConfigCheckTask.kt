package com.oplus.nearx.track.internal.remoteconfig

/**
 * Posted by [RemoteAppConfigManager.init] a moment after it subscribed to the app id's configs:
 * asks the config server whether they changed.
 */
internal class AppConfigCheckTask(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) : Runnable {
    override fun run() {
        manager.appConfigControl?.checkUpdate()
    }
}
