// Stand-in for the cloud-config SDK's network check, which can't be had: the app hands an implementation
// to the config client, which asks it whether the network can be used before it fetches.
package com.heytap.nearx.tangramconfig.net;

public interface INetworkCallback {
    /** The check a client uses when the app hands none: the network is taken as usable. */
    INetworkCallback DEFAULT = () -> true;

    boolean isNetworkAvailable();
}
