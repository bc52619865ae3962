/*
 * Single no-argument callback for listeners told of remote config updates.
 */
package com.oplus.nearx.track.internal.remoteconfig;

public interface RemoteConfigListener {
    void onConfigUpdated();
}
