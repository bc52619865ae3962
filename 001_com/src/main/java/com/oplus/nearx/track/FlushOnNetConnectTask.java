/*
 * Logs a flush notice, then branches on the remote backup business domain. When it is blank, it
 * queues one flush closure and requests the remote global config; otherwise it queues a different
 * flush closure and requests nothing.
 */
package com.oplus.nearx.track;

import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager;
import com.oplus.nearx.track.internal.utils.LogHelper;
import com.oplus.nearx.track.internal.utils.Logger;

import kotlin.text.StringsKt;

public final class FlushOnNetConnectTask implements Runnable {
    @Override
    public final void run() {
        Logger logger = LogHelper.logger;
        Logger.log(
                logger,
                "Track.TrackApi",
                "onNetConnectSuccess after 60000ms, flush upload.",
                12);
        // The blank-domain path is the only one that also fetches the global config.
        if (StringsKt.isBlank(RemoteGlobalConfigManager.bizBackupDomain)) {
            LogHelper.execute(TrackApiCompanionFlushAllWhenNetConnectClosure.INSTANCE);
            RemoteGlobalConfigManager.requestGlobalConfig();
            return;
        }
        LogHelper.execute(TrackApiCompanionFlushAllWhenNetConnectClosure2.INSTANCE);
    }
}
