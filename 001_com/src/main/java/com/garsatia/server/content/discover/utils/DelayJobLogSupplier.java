/*
 * Builds a log line reporting a delay value when invoked, concatenating the long as-is with no
 * unit conversion.
 */
package com.garsatia.server.content.discover.utils;

import kotlin.jvm.functions.Function0;

public final class DelayJobLogSupplier implements Function0 {
    public final long value;

    public DelayJobLogSupplier(long value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return "postDelayJob delay start, delayTime: " + this.value;
    }
}
