/*
 * Builds, on demand, the log text that reports the result value of an insert.
 */
package com.garsatia.server.repository.util;

import kotlin.jvm.functions.Function0;

public final class InsertResultLogger implements Function0<Object> {
    public final /* synthetic */ long $res;

    /**
     * The value is captured here, so a later log call still prints it unchanged.
     */
    public InsertResultLogger(long res) {
        this.$res = res;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "[insert] res:" + this.$res;
    }
}
