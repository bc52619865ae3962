/*
 * Builds a log line that compares the current startup type with a new one, printing both as plain
 * integers.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class StartupTypeLog implements Function0<Object> {
    public final int current;
    public final int startupType;

    public StartupTypeLog(int current, int startupType) {
        this.current = current;
        this.startupType = startupType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "updateStartupType cur: " + this.current + ", startupType: " + this.startupType;
    }
}
