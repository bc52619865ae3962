/*
 * Watches the sport-data content URI and turns its change notifications into a HEALTH data-change
 * notice for DataChangeManager. One shared instance comes from Companion.getInstance(). register
 * attaches stepObserver through the caller's Context and sets registered. unregister detaches it
 * through the application context from UmsEnv and clears the flag. The observer forwards a change
 * only while DataChangeManager has no pending resume and the current time slice ends at hour 24.
 */
package com.garsatia.teltavel.datamanager.listener;

import android.util.Log;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.oplus.ums.common.env.UmsEnv;
import com.garsatia.teltavel.dataproducer.bean.TimeSlice;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import app.health.manager.SportHealthUris;

import androidx.window.embedding.IoScopeTaskSupplier;

import kotlinx.coroutines.CoroutineScope;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.timeslice.TimeSliceKtKt;

public final class HealthChangeListener {

    @NotNull
    public final kotlin.Lazy<CoroutineScope> lazyHolder;
    /**
     * True only after registerContentObserver has returned and until unregister runs. It is
     * volatile so a check on another thread sees the latest value.
     */
    public volatile boolean registered;
    public volatile boolean enabled;

    @NotNull
    public final ContentObserver stepObserver;
    @Nullable
    public static volatile HealthChangeListener instance;
    @NotNull
    public static final Companion companion = new Companion();

    public static final class Companion {
        @NotNull
        public final HealthChangeListener getInstance() {
            HealthChangeListener healthChangeListener;
            HealthChangeListener healthChangeListener2 = instance;
            if (healthChangeListener2 == null) {
                synchronized (this) {
                    healthChangeListener = instance;
                    if (healthChangeListener == null) {
                        HealthChangeListener healthChangeListener3 = new HealthChangeListener();
                        instance = healthChangeListener3;
                        healthChangeListener = healthChangeListener3;
                    }
                }
                healthChangeListener2 = healthChangeListener;
            }
            return healthChangeListener2;
        }
    }

    public HealthChangeListener() {
        this.lazyHolder = kotlin.LazyKt.lazy(new IoScopeTaskSupplier(3));
        // With a null Handler, onChange runs on the thread that delivers the notification instead
        // of being posted to a looper.
        this.stepObserver = new ContentObserver(null) {
            @Override
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                AppLogger logger = AppLogger.INSTANCE;
                // The level check keeps the logging call out of the path when INFO is filtered.
                if (AppLogger.config.shouldPrint(Log.INFO, "HealthChangeListener", "")) {
                    logger.info("HealthChangeListener", "stepObserver onChange", false, "", false, 1, false, null);
                }
                HealthChangeListener.this.getClass();
                TimeSlice slice = TimeSliceKtKt.currentTimeSlice();
                DataChangeManager manager = DataChangeManager.Companion.getInstance();
                // Forwards only when no resume is pending and the slice ends at hour 24, as NIGHT
                // in TimeSlices does. For example, a slice ending at 21 returns here and nothing
                // is sent.
                if (manager.getPendingResume() || slice.getEndTimeHour() != 24) {
                    return;
                }
                manager.notifyDataChange(BriefBizType.HEALTH, "", false);
            }
        };
    }

    public final void register(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A null resolver skips registration silently and leaves registered false.
            if (contentResolver != null) {
                // notifyForDescendants is false, so only changes reported for this exact URI reach
                // stepObserver, not changes for URIs beneath it.
                contentResolver.registerContentObserver(SportHealthUris.sportData, false, this.stepObserver);
                // Set only after the call returns, so a thrown registration leaves the flag false
                // and a later unregister does nothing.
                this.registered = true;
            }
        } catch (Throwable error) {
            AppLogger logger = AppLogger.INSTANCE;
            if (AppLogger.config.shouldPrint(Log.ERROR, "HealthChangeListener", "")) {
                Uri uri = SportHealthUris.sportData;
                String message = error.getMessage();
                logger.error("HealthChangeListener", "registerCalendarObserver " + uri + " error : " + message, false, "", false, 1, false, null);
            }
        }
    }

    /**
     * Synchronized on this instance so two callers cannot both pass the registered check and
     * unregister the observer twice.
     */
    public final synchronized void unregister() {
        if (this.registered) {
            AppLogger logger = AppLogger.INSTANCE;
            if (AppLogger.config.shouldPrint(Log.INFO, "HealthChangeListener", "")) {
                logger.info("HealthChangeListener", "unregisterCalendarObserver", false, "", false, 1, false, null);
            }
            // Unregisters through the application context from UmsEnv, not through the Context
            // that was passed to register.
            UmsEnv.INSTANCE.getApplicationContext().getContentResolver().unregisterContentObserver(this.stepObserver);
            this.registered = false;
        }
    }
}
