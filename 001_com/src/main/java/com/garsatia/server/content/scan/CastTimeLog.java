/*
 * Wraps a duration value and formats it as a "castTime : " log message when invoked.
 */
package com.garsatia.server.content.scan;

import kotlin.jvm.functions.Function0;

public final class CastTimeLog implements Function0 {
    public final long castTime;

    public CastTimeLog(long castTime) {
        this.castTime = castTime;
    }

    @Override
    public final Object invoke() {
        return "castTime : " + castTime;
    }
}
