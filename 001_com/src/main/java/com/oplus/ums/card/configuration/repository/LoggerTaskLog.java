/*
 * Builds a scheduling log line from a source, a last time and a difference.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class LoggerTaskLog implements Function0<Object> {
    public final int from;
    public final long diff;
    public final long lastTime;

    /**
     * The constructor takes lastTime, from, diff, while the message prints from, lastTime, diff,
     * so callers must watch the argument order.
     */
    public LoggerTaskLog(long lastTime, int from, long diff) {
        this.from = from;
        this.lastTime = lastTime;
        this.diff = diff;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "scheduleLoggerTask from: " + this.from + ", lastTime: " + this.lastTime + ", diff: " + this.diff;
    }
}
