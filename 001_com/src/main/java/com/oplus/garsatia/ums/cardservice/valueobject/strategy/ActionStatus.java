/*
 * Value object that records when an action arrived, as a millisecond timestamp, and whether it was
 * valid. Equality and hashing use both fields. The string form shows only the time of day.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionStatus {
    public final long arrivedTime;
    public final boolean valid;

    public ActionStatus(long arrivedTime, boolean valid) {
        this.arrivedTime = arrivedTime;
        this.valid = valid;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionStatus)) {
            return false;
        }
        ActionStatus actionStatus = (ActionStatus) obj;
        if (this.arrivedTime != actionStatus.arrivedTime) {
            return false;
        }
        return this.valid == actionStatus.valid;
    }

    /**
     * The timestamp hash is multiplied by 31 and the flag hash is added, so the same time with a
     * different flag hashes differently.
     */
    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.valid) + (Long.hashCode(this.arrivedTime) * 31);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    @NotNull
    public final String toString() {
        // Uses the default time zone and the HH:mm:ss pattern, so the date and milliseconds are
        // dropped. Two statuses on different days, or within the same second, can print alike and
        // still be unequal.
        return "ActionStatus(arrivedTime=" + new SimpleDateFormat("HH:mm:ss").format(Long.valueOf(this.arrivedTime))
                + ", valid=" + this.valid + ")";
    }
}
