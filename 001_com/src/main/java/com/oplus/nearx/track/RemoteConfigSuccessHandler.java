/*
 * Runs when the remote global config has been fetched. It logs whether the NTP address and backup
 * domain are blank, starts async network-time setup when an NTP address is present, and queues a
 * flush of everything when a backup domain is present. TrackApi.hasFlushAll is state shared with
 * the rest of TrackApi that limits that flush to once.
 */
package com.oplus.nearx.track;

import com.oplus.nearx.track.internal.common.ntp.NtpHelper;
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigListener;
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager;
import com.oplus.nearx.track.internal.utils.LogHelper;
import com.oplus.nearx.track.internal.utils.Logger;

import kotlin.text.StringsKt;

public final class RemoteConfigSuccessHandler implements RemoteConfigListener {
    @Override
    public final void onConfigUpdated() {
        Logger logger = LogHelper.logger;
        Logger.log(
                logger,
                "Track.TrackApi",
                "request remoteGlobalConfig success, ntpServerAddress:"
                        + StringsKt.isBlank(RemoteGlobalConfigManager.ntpServerAddress)
                        + ", bizBackupDomain:"
                        + StringsKt.isBlank(RemoteGlobalConfigManager.bizBackupDomain)
                        + ", hasFlushAll:"
                        + TrackApi.hasFlushAll,
                12);
        if (!StringsKt.isBlank(RemoteGlobalConfigManager.ntpServerAddress)) {
            Logger.log(
                    LogHelper.logger,
                    "Track.TrackApi",
                    "initNetTimeAsync when remoteGlobalConfig success and ntpServerAddress is"
                            + " not blank",
                    12);
            NtpHelper.initNetTimeAsync(RemoteGlobalConfigManager.ntpServerAddress);
        }
        // No flush without a backup domain or after an earlier one; e.g. a second config update
        // after one that already flushed returns here.
        if (StringsKt.isBlank(RemoteGlobalConfigManager.bizBackupDomain) || TrackApi.hasFlushAll) {
            return;
        }
        Logger.log(
                LogHelper.logger,
                "Track.TrackApi",
                "flushAll when remoteGlobalConfig success and bizBackupDomain is not blank",
                12);
        LogHelper.execute(TrackApiCompanionFlushAllClosure.INSTANCE);
        // Set right after queuing, not after the flush runs, so a later update won't queue another
        // even while this one is still pending.
        TrackApi.hasFlushAll = true;
    }
}
