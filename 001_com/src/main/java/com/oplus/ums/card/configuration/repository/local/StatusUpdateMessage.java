/*
 * Builds a log message reporting a captured source and last status.
 */
package com.oplus.ums.card.configuration.repository.local;

import kotlin.jvm.functions.Function0;

public final class StatusUpdateMessage implements Function0 {
    public final int source;
    public final int lastStatus;

    public StatusUpdateMessage(int source, int lastStatus) {
        this.source = source;
        this.lastStatus = lastStatus;
    }

    @Override
    public final Object invoke() {
        // With source 1 and lastStatus 0 it returns "updateStatus source: 1, lastStatus: 0".
        return "updateStatus source: " + this.source + ", lastStatus: " + this.lastStatus;
    }
}
