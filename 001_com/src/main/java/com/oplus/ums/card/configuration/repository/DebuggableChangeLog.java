/*
 * Builds a log line for a change of the logger debuggable flag, printing the captured boolean as
 * true or false.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class DebuggableChangeLog implements Function0<Object> {
    public final boolean debuggable;

    public DebuggableChangeLog(boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "subscribeLoggerDebuggableChange: " + this.debuggable;
    }
}
