/*
 * Log message for network state changes, built only when invoked.
 */
package com.oplus.ums.card.configuration.data;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public final class NetworkStateChangeMessage implements Function0 {
    public final boolean screenOn;
    public final RestApiService service;

    public NetworkStateChangeMessage(RestApiService restApiService, boolean screenOn) {
        this.screenOn = screenOn;
        this.service = restApiService;
    }

    @Override
    public final Object invoke() {
        // The flag is read at invoke time, not at construction, so the message shows the
        // connection state at the moment the log is written; AtomicBoolean prints its current
        // value.
        AtomicBoolean atomicBoolean = this.service.networkConnected;
        return "subscribeNetworkStateChange: state = " + this.screenOn + ", lastNetWorkState = " + atomicBoolean;
    }
}
