/*
 * On a network connection, flushes the pending batch of each known app id, but only for apps that
 * pass three checks. Every other app gets a debug log of the three values instead, so a skipped
 * flush can be traced. A null app id list does nothing.
 */
package com.oplus.nearx.track

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.utils.LogHelper

internal object TrackApiCompanionFlushAllWhenNetConnectClosure : () -> Unit {

    override fun invoke() {
        ContextManager.getAppIds()?.let {
            for (id in it) {
                // All three must hold: the app is initialised, its cloud config has a non-empty
                // biz upload host, and the remote config does not disable flushing on net connect.
                if (ContextManager.getTrackApi(id.toLong()).isInit
                    && ContextManager.getTrackApi(id.toLong()).remoteConfigManager.cloudConfig.bizUploadHost.isNotEmpty()
                    && !ContextManager.getTrackApi(id.toLong()).remoteConfigManager.getDisableNetConnectedFlush()
                ) {
                    ContextManager.getTrackApi(id.toLong()).getUploadManager().flushBatch()
                } else {
                    LogHelper.logger.d(
                        "Track.TrackApi",
                        "appId=[$id] onNetConnectSuccess isInit = ${ContextManager.getTrackApi(id.toLong()).isInit}, " +
                                "disableNetConnectedFlush = ${ContextManager.getTrackApi(id.toLong()).remoteConfigManager.getDisableNetConnectedFlush()}" +
                                ", BziuploadHost = ${ContextManager.getTrackApi(id.toLong()).remoteConfigManager.cloudConfig.bizUploadHost}"
                    )
                }
            }
        }
    }
}
