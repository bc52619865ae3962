/*
 * Turns the weather summary SDK's result callback into the resumption of a suspended coroutine.
 * Each outcome is logged with the tag given at construction and then resumes the stored
 * continuation: success passes the received Weather, failure passes null. The waiting caller
 * therefore sees a null result rather than an exception when the request fails.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil;

import android.util.Log;
import com.oplus.weatherservicesdk.api.IWeatherSummary;
import com.oplus.weatherservicesdk.data.Weather;

import kotlinx.coroutines.CancellableContinuation;

import app.log.AppLogger;

public final class SummaryResultCallback implements IWeatherSummary.IResult {
    /**
     * The coroutine suspended on the summary request; a continuation can be resumed only once, so
     * each request should get just one of the two callbacks.
     */
    public final CancellableContinuation<Weather> continuation;
    public final String tag;

    public SummaryResultCallback(CancellableContinuation<Weather> continuation, String tag) {
        this.continuation = continuation;
        this.tag = tag;
    }

    @Override
    public final void onFail(String error) {
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.printer.shouldPrint(Log.ERROR, "WeatherDataProviderFetcher", "")) {
            logger.error("WeatherDataProviderFetcher", this.tag + ",requestWeatherSummary,onFail, p0:" + error, false, "", false, 1, false, null);
        }
        // The error text is only logged, not passed on, so callers must treat a null Weather as
        // the failure signal.
        this.continuation.resume(null, (kotlin.jvm.functions.Function1<? super Throwable, kotlin.Unit>) null);
    }

    @Override
    public final void onSuccess(Weather weather) {
        AppLogger logger = AppLogger.INSTANCE;
        if (AppLogger.printer.shouldPrint(Log.INFO, "WeatherDataProviderFetcher", "")) {
            logger.info("WeatherDataProviderFetcher", this.tag + ",requestWeatherSummary,onSuccess, Weather:" + weather, false, "", false, 1, false, null);
        }
        this.continuation.resume(weather, (kotlin.jvm.functions.Function1<? super Throwable, kotlin.Unit>) null);
    }
}
