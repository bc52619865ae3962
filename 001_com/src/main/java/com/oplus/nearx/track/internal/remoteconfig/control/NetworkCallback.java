package com.oplus.nearx.track.internal.remoteconfig.control;

import com.heytap.nearx.tangramconfig.net.INetworkCallback;
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper;

/**
 * Tells the tangram config client whether the network is available.
 */
public final class NetworkCallback implements INetworkCallback {
    @Override // com.heytap.nearx.tangramconfig.net.INetworkCallback
    public final boolean isNetworkAvailable() {
        boolean debugEnabled = GlobalConfigHelper.debugEnabled;
        // Always reports the network as available, whatever the debug flag holds.
        return true;
    }
}
