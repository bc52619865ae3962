package com.oplus.ums.card.configuration.repository.local;

import kotlin.jvm.functions.Function0;

/**
 * Lazily logs a status update, giving its source and the previous status.
 */
public final class StatusUpdateMessage implements Function0 {
    public final int source;
    public final int lastStatus;

    public StatusUpdateMessage(int i, int i2) {
        this.source = i;
        this.lastStatus = i2;
    }

    @Override
    public final Object invoke() {
        return "updateStatus source: " + this.source + ", lastStatus: " + this.lastStatus;
    }
}
