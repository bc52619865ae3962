/*
 * Immutable value holding a long time and a boolean selectTemplate1 flag, compared, hashed and
 * printed by both fields.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TopSummarySelectBean {
    public final boolean selectTemplate1;
    public final long time;
    public TopSummarySelectBean(long time, boolean selectTemplate1) {
        this.time = time;
        this.selectTemplate1 = selectTemplate1;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof TopSummarySelectBean)) return false;
        TopSummarySelectBean that = (TopSummarySelectBean) other;
        // Equal only when both the time and the flag match; null and objects of other types are
        // never equal.
        if (this.time != that.time) return false;
        return this.selectTemplate1 == that.selectTemplate1;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(time) + hash(flag), matching equals; e.g. time 0 hashes to 0, so the
        // result is 1231 when the flag is true and 1237 when it is false.
        int result = Long.hashCode(this.time);
        result = 31 * result + Boolean.hashCode(this.selectTemplate1);
        return result;
    }

    @Override
    @NotNull
    public final String toString() {
        return "TopSummarySelectBean(time=" + this.time + ", selectTemplate1=" + this.selectTemplate1 + ")";
    }
}
