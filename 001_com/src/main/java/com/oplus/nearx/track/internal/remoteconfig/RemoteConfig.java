package com.oplus.nearx.track.internal.remoteconfig;

import org.jetbrains.annotations.NotNull;

/**
 * Upload settings of one app id from its cloud config.
 */
public interface RemoteConfig {
    long getBalanceFlushIntervalTime();

    /** how long the timing events wait for their upload, in ms */
    long getUploadIntervalTime();

    @NotNull
    String getTechUploadHost();

    @NotNull
    String getBizUploadHost();

    long getBalanceHeaderSwitch();

    /** how long the hashed events wait for their upload, in ms */
    long getHashUploadIntervalTime();

    boolean getEnableUploadTrack();

    boolean getBalanceSwitch();
}
