/*
 * Builds a finish log line naming a source and the milliseconds elapsed since startTime.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class CardConfigInfoLog implements Function0<Object> {
    public final int from;
    public final long startTime;

    public CardConfigInfoLog(int from, long startTime) {
        this.from = from;
        this.startTime = startTime;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Elapsed time is measured when invoke runs, not at construction, so a start of 1000 read
        // at 1250 reports cost: 250ms.
        return "logCardConfigInfo finished from: " + this.from + ", cost: " + (System.currentTimeMillis() - this.startTime) + "ms";
    }
}
