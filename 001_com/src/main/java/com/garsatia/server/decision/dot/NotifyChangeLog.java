package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the fixed "start notify change" log message on demand.
 */
public final class NotifyChangeLog implements Function0 {
    public NotifyChangeLog() {
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "start notify change";
    }
}
