/*
 * Fixed card update settings: batch strategy, enabled, and a 5000 millisecond batch interval.
 */
package com.garsatia.teltavel.main.data;

import org.jetbrains.annotations.NotNull;

public final class CardUpdateConfig {

    @NotNull
    public static final NormalCardUpdateStrategy updateStrategy = NormalCardUpdateStrategy.BATCH;
    public static final boolean enabled;
    public static final long batchIntervalMillis;

    static {
        enabled = true;
        batchIntervalMillis = 5000L;
    }
}
