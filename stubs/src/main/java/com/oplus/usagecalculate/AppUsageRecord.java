// Stand-in for the vendor's usage-calculation SDK (see UsageCalculatorManager): one package's use in one hour.
package com.oplus.usagecalculate;

public final class AppUsageRecord {
    /** The hour of the day (0-23) that the use falls in. */
    public final int category;
    public final long durationMillis;

    public AppUsageRecord(int category, long durationMillis) {
        this.category = category;
        this.durationMillis = durationMillis;
    }
}
