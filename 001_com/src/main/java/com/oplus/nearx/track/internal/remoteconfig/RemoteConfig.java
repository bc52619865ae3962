package com.oplus.nearx.track.internal.remoteconfig;

import org.jetbrains.annotations.NotNull;

/**
 * Settings for fetching remote config and for its cache.
 */
public interface RemoteConfig {
    long getCacheExpireTime();

    long getMaxCacheSize();

    @NotNull
    String getRegion();

    @NotNull
    String getServerUrl();

    long getTimeout();

    long getUpdateInterval();

    boolean isDebug();

    boolean isEnabled();

    /** how long the hashed events wait for their upload, in ms */
    default long getHashUploadIntervalTime() {
        return getUpdateInterval();
    }

    /** how long the timing events wait for their upload, in ms */
    default long getUploadIntervalTime() {
        return getMaxCacheSize();
    }
}
