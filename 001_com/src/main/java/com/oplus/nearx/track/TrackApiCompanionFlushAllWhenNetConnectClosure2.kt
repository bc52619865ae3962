/*
 * Flushes the pending batch of each known app id on a network event, skipping apps that are not
 * initialised or have net-connect flush disabled. Skipped apps are only logged, and a null id list
 * does nothing.
 */
package com.oplus.nearx.track

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.utils.LogHelper

internal object TrackApiCompanionFlushAllWhenNetConnectClosure2 : () -> Unit {

    override fun invoke() {
        ContextManager.getAppIds()?.let {
            for (id in it) {
                // Unlike the other net-connect closure, this one does not check that a biz upload
                // host is configured.
                if (ContextManager.getTrackApi(id.toLong()).isInit && !ContextManager.getTrackApi(id.toLong()).remoteConfigManager.getDisableNetConnectedFlush()) {
                    ContextManager.getTrackApi(id.toLong()).getUploadManager().flushBatch()
                } else {
                    LogHelper.logger.d(
                        "Track.TrackApi",
                        "appId=[$id] isInit = ${ContextManager.getTrackApi(id.toLong()).isInit}, " +
                                "disableNetConnectedFlush = ${ContextManager.getTrackApi(id.toLong()).remoteConfigManager.getDisableNetConnectedFlush()}"
                    )
                }
            }
        }
    }
}
