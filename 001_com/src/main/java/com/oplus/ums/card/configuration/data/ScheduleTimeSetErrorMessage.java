/*
 * Lazily formats the error caught by scheduleTimeSetJob by appending the throwable's string form,
 * so a null cause prints "null".
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class ScheduleTimeSetErrorMessage implements Function0 {
    public final Throwable cause;

    public ScheduleTimeSetErrorMessage(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final Object invoke() {
        return "scheduleTimeSetJob catch error: " + this.cause;
    }
}
