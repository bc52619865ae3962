package com.oplus.nearx.track.internal.remoteconfig

/**
 * Posted by [RemoteAppConfigManager.init] a moment after it subscribed to the global domains:
 * asks the config server whether they changed.
 */
internal class DomainControlCheckTask(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) : Runnable {
    override fun run() {
        manager.domainControl?.checkUpdate()
    }
}
