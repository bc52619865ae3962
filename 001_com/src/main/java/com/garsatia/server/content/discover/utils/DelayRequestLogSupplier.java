/*
 * Builds a log line carrying a long value for the start of a delayed request, formatted only when
 * invoke runs.
 */
package com.garsatia.server.content.discover.utils;

import kotlin.jvm.functions.Function0;

public final class DelayRequestLogSupplier implements Function0 {
    public final long value;

    public DelayRequestLogSupplier(long value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return "getDelayRequest start: " + this.value;
    }
}
