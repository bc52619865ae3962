/*
 * Reports card counters and timings as stats events. Each static method logs its arguments, builds
 * an event with its own atom id, writes the values in argument order and sends the event through
 * StatsLog. A throwable raised while building or writing is caught into a Kotlin Result failure
 * and logged as a warning, so it is not thrown to the caller.
 */
package com.oplus.ums.card.common.track;

import com.oplus.ums.card.common.log.CardLogger;
import com.oplus.wrapper.util.StatsEvent;
import com.oplus.wrapper.util.StatsLog;

import kotlin.Result;
import kotlin.ResultKt;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

public final class AtomTracker {

    /**
     * Shared instance; the tracking methods are static, so callers do not need it.
     */
    @NotNull
    public static final AtomTracker instance = new AtomTracker();

    public static void trackDownload(int count, long costTime) {
        CardLogger.info("AtomMonitor", "trackEventDownload count: " + count + ", costTime: " + costTime);
        Object result;
        try {
            StatsEvent.Builder builder = StatsEvent.newBuilder();
            builder.setAtomId(100254);
            builder.writeInt(count);
            builder.writeLong(costTime);
            StatsLog.write(builder.build());
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Only a failure result carries an exception. On success, error stays null and nothing
        // more is logged.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            CardLogger.warn("AtomMonitor", "trackEventDownload error: " + error);
        }
    }

    public static void trackScanCard(int state, int cardType, int count, long costTime) {
        CardLogger.info("AtomMonitor", "trackEventScanCard state: " + state + ", cardType: " + cardType + ", count: " + count + ", costTime: " + costTime);
        Object result;
        try {
            StatsEvent.Builder builder = StatsEvent.newBuilder();
            builder.setAtomId(100256);
            builder.writeInt(state);
            // The int fields go in the order state, cardType, count, followed by the long cost
            // time; changing this order changes the event layout.
            builder.writeInt(cardType);
            builder.writeInt(count);
            builder.writeLong(costTime);
            StatsLog.write(builder.build());
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            CardLogger.warn("AtomMonitor", "trackEventScanCard error: " + error);
        }
    }

    public static void trackSearch(int count, long costTime) {
        CardLogger.info("AtomMonitor", "trackEventSearch count: " + count + ", costTime: " + costTime);
        Object result;
        try {
            StatsEvent.Builder builder = StatsEvent.newBuilder();
            // Same layout as the download event, count then cost time, but under a different atom
            // id.
            builder.setAtomId(100255);
            builder.writeInt(count);
            builder.writeLong(costTime);
            StatsLog.write(builder.build());
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            CardLogger.warn("AtomMonitor", "trackEventSearch error: " + error);
        }
    }
}
