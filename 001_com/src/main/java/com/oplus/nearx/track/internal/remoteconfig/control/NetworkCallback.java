/*
 * Network check for the config library that always reports the network as available.
 */
package com.oplus.nearx.track.internal.remoteconfig.control;

import com.heytap.nearx.tangramconfig.net.INetworkCallback;

public final class NetworkCallback implements INetworkCallback {
    @Override // com.heytap.nearx.tangramconfig.net.INetworkCallback
    public final boolean isNetworkAvailable() {
        return true;
    }
}
