/*
 * Receives weather change notices from the weather SDK for one WeatherDataSdkFetcher and forwards
 * them to the fetcher's change handler. Every notice updates the shared static lastUpdateTime,
 * even when it is not forwarded. Forwarding happens at most once per second, measured from the
 * fetcher's lastNotifyTime, which only forwarded notices update.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil;

import android.util.Log;
import com.oplus.pantanal.log.printer.LogPrinter;
import com.oplus.pantanal.ums.cardservice.valueobject.policy.WeatherChangeHandler;
import com.oplus.weatherservicesdk.api.IWeatherNotify;

import app.log.AppLogger;

public final class WeatherChangeListener implements IWeatherNotify {
    public final WeatherDataSdkFetcher fetcher;
    public WeatherChangeListener(WeatherDataSdkFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onChanged() {
        WeatherDataSdkFetcher fetcher = this.fetcher;
        AppLogger logger = AppLogger.INSTANCE;
        LogPrinter printer = AppLogger.printer;
        if (printer.shouldPrint(Log.INFO, "WeatherDataProviderFetcher", "")) {
            // The logged boolean is true when the fetcher holds no weather data yet.
            logger.info("WeatherDataProviderFetcher", "weather info, onChanged," + (fetcher.weatherData == null), false, "", false, 1,
                    false, null);
        }
        // Stamped before the throttle check, so the update time moves on even for notices that are
        // then dropped.
        WeatherDataSdkFetcher.lastUpdateTime.set(System.currentTimeMillis());
        long currentTimeMillis = System.currentTimeMillis();
        // Skip notifying when the previous notification was less than a second ago
        if (currentTimeMillis - fetcher.lastNotifyTime < 1000L) {
            if (printer.shouldPrint(Log.INFO, "WeatherDataProviderFetcher", "")) {
                logger.info("WeatherDataProviderFetcher", "checkWeatherChangeAndNotify too frequently", false, "", false, 1,
                        false, null);
            }
        } else {
            // Only forwarded notices move this; e.g. with it at 10000, a change at 10500 is
            // skipped (500 < 1000), and one at 11000 is forwarded and sets it to 11000.
            fetcher.lastNotifyTime = currentTimeMillis;
            if (printer.shouldPrint(Log.INFO, "WeatherDataProviderFetcher", "")) {
                logger.info("WeatherDataProviderFetcher", "checkWeatherChangeAndNotify onWeatherChange", false, "", false, 1,
                        false, null);
            }
            WeatherChangeHandler changeHandler = fetcher.changeHandler;
            // With no handler installed the notice is dropped, though both timestamps have already
            // been updated.
            if (changeHandler != null) {
                changeHandler.emitWeatherChange();
            }
        }
    }
}
