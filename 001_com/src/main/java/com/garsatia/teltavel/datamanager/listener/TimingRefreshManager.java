/*
 * Keeps one main-thread timer for the background refresh, with its instance shared through
 * Companion.getInstance(). onStop records the stop time and schedules the lazily created cancel
 * task one interval ahead, and cancelTimer withdraws it. shouldForceRestart checks lastRunMillis
 * against the same interval.
 */
package com.garsatia.teltavel.datamanager.listener;

import android.util.Log;
import android.os.Handler;
import android.os.Looper;

import com.oplus.ums.card.configuration.repository.local.proxy.LogMessageSupplier;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimingRefreshManager {
    /** The brief in the background is refreshed after this long. */
    private static final long REFRESH_INTERVAL_MILLIS = 30 * 60 * 1000L;

    /**
     * Holds the wall-clock time of the last onStop call.
     */
    public long delayMillis;
    @NotNull
    public final Handler handler;
    /**
     * Read by shouldForceRestart. At its default of 0 the difference is the whole current time, so
     * the check returns true.
     */
    public long lastRunMillis;

    @Nullable
    public BroadcastCallback listener;

    @NotNull
    public final kotlin.Lazy cancelTask;
    @Nullable
    public static volatile TimingRefreshManager instance;
    @NotNull
    public static final Companion companion = new Companion();

    public static final class Companion {
        @NotNull
        public final TimingRefreshManager getInstance() {
            TimingRefreshManager timingRefreshManager;
            TimingRefreshManager timingRefreshManager2 = instance;
            if (timingRefreshManager2 == null) {
                synchronized (this) {
                    timingRefreshManager = instance;
                    if (timingRefreshManager == null) {
                        TimingRefreshManager timingRefreshManager3 = new TimingRefreshManager();
                        instance = timingRefreshManager3;
                        timingRefreshManager = timingRefreshManager3;
                    }
                }
                timingRefreshManager2 = timingRefreshManager;
            }
            return timingRefreshManager2;
        }
    }

    public TimingRefreshManager() {
        // Bound to the main looper, so the cancel task runs on the main thread whatever thread
        // calls onStop.
        this.handler = new Handler(Looper.getMainLooper());
        this.cancelTask = kotlin.LazyKt.lazy(new LogMessageSupplier(this, 1));
    }

    /**
     * Stopped (in the background): the stop time is kept and the timer runs the cancel task once the
     * refresh interval has passed.
     */
    public final void onStop() {
        this.delayMillis = System.currentTimeMillis();
        Runnable runnable = (Runnable) this.cancelTask.getValue();
        // Removing first keeps at most one pending run. A second onStop restarts the 30-minute
        // countdown instead of queuing another run.
        this.handler.removeCallbacks(runnable);
        this.handler.postDelayed(runnable, REFRESH_INTERVAL_MILLIS);
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.config.shouldPrint(Log.DEBUG, "TimingRefreshManager", "")) {
            logger.debug("TimingRefreshManager", "Background timer started", false, "", false, 1, false, null);
        }
    }

    /** The page was last refreshed a refresh interval ago or more, so a new start rebuilds it. */
    public final boolean shouldForceRestart() {
        // Example: lastRunMillis = 1,000,000 and now = 2,799,999 gives 1,799,999, which is false.
        // Now = 2,800,000 gives exactly 1,800,000, which >= counts as true.
        return System.currentTimeMillis() - this.lastRunMillis >= REFRESH_INTERVAL_MILLIS;
    }

    public final void cancelTimer() {
        // Only removes a pending run; delayMillis keeps the value onStop set.
        Runnable runnable = (Runnable) this.cancelTask.getValue();
        this.handler.removeCallbacks(runnable);
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.config.shouldPrint(Log.DEBUG, "TimingRefreshManager", "")) {
            logger.debug("TimingRefreshManager", "Background timer canceled", false, "", false, 1, false, null);
        }
    }
}
