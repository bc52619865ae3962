/*
 * Produces a scan-completion log line. The modify time and final count are fixed at construction,
 * while Scanner's start time and card counter are read live when invoke runs.
 */
package com.garsatia.server.content.scan;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

public final class AllTaskFinishedLog implements Function0 {
    public final long modifyTime;
    public final int finalCount;

    public AllTaskFinishedLog(long modifyTime, int finalCount) {
        this.modifyTime = modifyTime;
        this.finalCount = finalCount;
    }

    @Override
    public final Object invoke() {
        // These are read at invoke time, not at construction: modify 90, final 3, start 100 and
        // counter 5 give "allTaskFinished scan time: 100, modify time: 90, finalCount: 3,
        // cardCount: 5".
        long scanTime = Scanner.startTime.get();
        AtomicInteger cardCount = Scanner.cardVersion;

        StringBuilder sb = new StringBuilder("allTaskFinished scan time: ");
        sb.append(scanTime);
        sb.append(", modify time: ");
        sb.append(modifyTime);
        sb.append(", finalCount: ");
        sb.append(finalCount);
        sb.append(", cardCount: ");
        sb.append(cardCount);
        return sb.toString();
    }
}
