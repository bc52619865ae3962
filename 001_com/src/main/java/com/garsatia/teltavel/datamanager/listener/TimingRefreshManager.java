package com.garsatia.teltavel.datamanager.listener;

import android.os.Handler;
import android.os.Looper;


import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimingRefreshManager {
    public long delayMillis;
    @NotNull
    public final Handler handler;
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
        this.handler = new Handler(Looper.getMainLooper());
        this.cancelTask = kotlin.LazyKt.lazy(() -> new TimeoutRunnable(this));
    }

    public final void cancelTimer() {
        Runnable runnable = (Runnable) this.cancelTask.getValue();
        this.handler.removeCallbacks(runnable);
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.config.shouldPrint(3, "TimingRefreshManager", "")) {
            logger.debug("TimingRefreshManager", "Background timer canceled", false, "", false, 1, false, null);
        }
    }
}
