package com.garsatia.server.decision.result;

import kotlin.jvm.functions.Function0;

/**
 * Formats, when invoked, a log line reporting whether insertWhenUpdate changed anything.
 */
public final class InsertUpdateLog implements Function0 {
    public final boolean changed;

    public InsertUpdateLog(boolean changed) {
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "insertWhenUpdate changed:" + this.changed;
    }
}
