/*
 * Builds a log line reporting the delay before a server request, printing the long as given with
 * no unit added.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class DbCacheStatusLog implements Function0<Object> {
    public final long delay;

    public DbCacheStatusLog(long delay) {
        this.delay = delay;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "getCardConfigDbCacheStatus delay server request: " + this.delay;
    }
}
