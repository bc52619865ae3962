/*
 * Formats a log message on demand with the initial network validation flag and network type, both
 * fixed when the object is built.
 */
package com.oplus.ums.card.common.monitor;

import kotlin.jvm.functions.Function0;

public final class NetworkStateLogSupplier implements Function0 {
    public final boolean isNetworkValidated;
    public final int networkType;

    public NetworkStateLogSupplier(boolean isNetworkValidated, int networkType) {
        this.isNetworkValidated = isNetworkValidated;
        this.networkType = networkType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("init network state and register callback, isNetworkValidated: ");
        sb.append(this.isNetworkValidated);
        sb.append(", networkType: ");
        // The type is printed as a raw int, with no mapping to a transport name.
        sb.append(this.networkType);
        return sb.toString();
    }
}
