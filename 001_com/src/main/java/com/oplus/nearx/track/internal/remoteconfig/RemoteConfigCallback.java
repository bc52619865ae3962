package com.oplus.nearx.track.internal.remoteconfig;

/**
 * Reports whether a config task was delayed, with its delay in j, or finished.
 */
public interface RemoteConfigCallback {
    void onDelayed(long j);

    void onFinished();
}
