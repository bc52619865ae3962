/*
 * Reports the elapsed parse time measured at invoke, not at construction: a startTime of 1000 and
 * a clock of 1250 give "parse capabilities time :250".
 */
package com.garsatia.server.content.scan;


import kotlin.jvm.functions.Function0;

public final class ParseCapabilitiesTimeLog implements Function0 {
    public final long startTime;

    public ParseCapabilitiesTimeLog(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final Object invoke() {
        return "parse capabilities time :" + (System.currentTimeMillis() - startTime);
    }
}
