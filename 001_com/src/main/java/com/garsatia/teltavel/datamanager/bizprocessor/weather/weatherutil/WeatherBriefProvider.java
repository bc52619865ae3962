/*
 * Connects the WEATHER business type to the shared WeatherDataSdkFetcher by installing and
 * removing a change handler. registerObserver builds a WeatherChangeHandler bound to this provider
 * and sets it as the fetcher's changeHandler. unregisterObserver clears it only if the fetcher
 * still holds that same handler. isRunning guards both calls, so a second register or unregister
 * in a row does nothing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil;

import android.annotation.SuppressLint;
import android.content.Context;

import teldarix.BizDataChangeAdapter;

import com.oplus.pantanal.ums.cardservice.valueobject.policy.WeatherChangeHandler;
import com.garsatia.teltavel.foundation.model.BriefBizType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeatherBriefProvider implements BizDataChangeAdapter {
    @NotNull
    public static final Companion Companion = new Companion();
    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static WeatherBriefProvider instance;

    /**
     * Volatile so that isRegistered, read from another thread, sees the latest registration state.
     */
    public volatile boolean isRunning;
    @Nullable
    public WeatherChangeHandler listener;
    public int fetchCount;
    @NotNull
    public final Context context;
    public WeatherBriefProvider(Context context) {
        this.context = context;
    }

    @Override
    @NotNull
    public final BriefBizType getBizType() {
        return BriefBizType.WEATHER;
    }

    @Override
    public final boolean isRegistered() {
        return this.isRunning;
    }

    @Override
    public final void unregisterObserver() {
        if (!this.isRunning) {
            return;
        }
        // Clears the local reference and detaches our handler from the fetcher.
        if (WeatherDataSdkFetcher.Companion.getInstance(this.context).changeHandler == this.listener) {
            WeatherDataSdkFetcher.Companion.getInstance(this.context).changeHandler = null;
        }
        this.listener = null;
        this.isRunning = false;
    }

    @Override
    public final void registerObserver() {
        if (this.isRunning) {
            return;
        }
        // The handler kept here is the one unregisterObserver later compares against the fetcher's
        // current handler.
        this.listener = new WeatherChangeHandler(this, 2);
        WeatherDataSdkFetcher.Companion.getInstance(this.context).changeHandler = this.listener;
        // Set only after the handler is installed on the fetcher.
        this.isRunning = true;
    }

    public static final class Companion {
    }
}
