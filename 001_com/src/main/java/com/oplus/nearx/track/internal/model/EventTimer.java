/*
 * Value holder for an event timer's end time; equality, hash and text use only endTime, with the
 * start fixed at zero.
 */
package com.oplus.nearx.track.internal.model;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventTimer {
    public long endTime;

    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventTimer)) {
            return false;
        }
        EventTimer eventTimer = (EventTimer) obj;
        return this.endTime == eventTimer.endTime;
    }

    public final int hashCode() {
        // Long.hashCode(0) is 0, so the result equals Long.hashCode(endTime); e.g. endTime 5 gives
        // 5.
        return Long.hashCode(this.endTime) + (Long.hashCode(0L) * 31);
    }

    @NotNull
    public final String toString() {
        StringBuilder sb = new StringBuilder("EventTimer(startTime=0, endTime=");
        return sb.append(this.endTime).append(')').toString();
    }
}
