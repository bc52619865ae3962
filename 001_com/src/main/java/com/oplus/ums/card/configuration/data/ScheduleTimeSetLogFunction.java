/*
 * Builds, when invoked, a log line from a timestamp plus another lazily built message.
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class ScheduleTimeSetLogFunction implements Function0 {
    public final long timestamp;
    public final Function0 lastMessage;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The nested supplier runs on every invoke, so its text reflects the moment of logging.
        Object message = this.lastMessage.invoke();
        return "scheduleTimeSetJob onEach: " + this.timestamp + ", lastMessage: " + message;
    }

    public ScheduleTimeSetLogFunction(long timestamp, Function0 lastMessage) {
        this.timestamp = timestamp;
        this.lastMessage = lastMessage;
    }
}
