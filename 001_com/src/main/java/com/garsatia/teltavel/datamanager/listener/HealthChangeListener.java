package com.garsatia.teltavel.datamanager.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.window.embedding.d0_2;

import com.oplus.ums.common.env.UmsEnv;
import com.garsatia.teltavel.dataproducer.bean.TimeSlice;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import app.health.manager.SportHealthUris;

import kotlin.Result;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.timeslice.TimeSliceKt;

public final class HealthChangeListener {

    @NotNull
    public final kotlin.Lazy lazyHolder;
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
        this.lazyHolder = kotlin.LazyKt.lazy(new d0_2(3));
        this.stepObserver = new ContentObserver(null) {
            @Override
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                AppLogger logger = AppLogger.INSTANCE;
                if (AppLogger.config.shouldPrint(4, "HealthChangeListener", "")) {
                    logger.info("HealthChangeListener", "stepObserver onChange", false, "", false, 1, false, null);
                }
                HealthChangeListener.this.getClass();
                TimeSlice slice = TimeSliceKt.currentTimeSlice();
                DataChangeManager.InstanceProvider instanceProvider = DataChangeManager.instanceProvider;
                if (instanceProvider.getInstance().pendingResume || slice.getEndTimeHour() != 24) {
                    return;
                }
                DataChangeManager.notifyDataChangeWithDefaults$default(instanceProvider.getInstance(), BriefBizType.HEALTH, null, 4);
            }
        };
    }

    public final void register(Context context) {
        Object result;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.registerContentObserver(SportHealthUris.sportData, false, this.stepObserver);
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
        } catch (Throwable throwable) {
            result = kotlin.ResultKt.createFailure(throwable);
        }
        Throwable error = Result.a(result);
        if (error != null) {
            AppLogger logger = AppLogger.INSTANCE;
            if (AppLogger.config.shouldPrint(6, "HealthChangeListener", "")) {
                Uri uri = SportHealthUris.sportData;
                String message = error.getMessage();
                logger.error("HealthChangeListener", "registerCalendarObserver " + uri + " error : " + message, false, "", false, 1, false, null);
            }
        }
    }

    public final synchronized void unregister() {
        if (this.registered) {
            AppLogger logger = AppLogger.INSTANCE;
            if (AppLogger.config.shouldPrint(4, "HealthChangeListener", "")) {
                logger.info("HealthChangeListener", "unregisterCalendarObserver", false, "", false, 1, false, null);
            }
            UmsEnv.instance.getClass();
            UmsEnv.getApplicationContext().getContentResolver().unregisterContentObserver(this.stepObserver);
            this.registered = false;
        }
    }
}
