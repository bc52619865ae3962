/*
 * Builds the updateConfig log line on demand: tempVersion is fixed at construction, while the
 * shared version is read through its Lazy only when invoke runs, so the message shows the value at
 * logging time.
 */
package com.garsatia.server.decision.updater;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

public final class UpdateConfigLogger implements Function0 {
    public final long $tempVersion;

    public UpdateConfigLogger(long j) {
        this.$tempVersion = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "[updateConfig] version:" + ((AtomicLong) SupportedMultiInstanceUpdater.version.getValue()) + ", tempVersion:" + this.$tempVersion;
    }
}
