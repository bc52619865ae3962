/*
 * Keeps a static, initially empty alert list and writes one INFO line of debug values, in which
 * every entry except the alert list is a fixed literal.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil;

import android.util.Log;
import java.util.ArrayList;

import kotlin.jvm.JvmStatic;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;

public final class WeatherDebugUtil {
    /**
     * Its current contents are rendered through ArrayList.toString each time the log line is
     * built.
     */
    @NotNull
    public static final ArrayList alertList = new ArrayList<>();

    @JvmStatic
    public static final void printDebugLog() {
        AppLogger logger = AppLogger.INSTANCE;
        // The message, and with it the list's toString, is built only when INFO output is enabled
        // for this tag.
        if (AppLogger.printer.shouldPrint(Log.INFO, "WeatherDebugDataUtil", "")) {
            logger.info("WeatherDebugDataUtil", "debugLog tempDebug:null,weatherCodeDebug:null,weatherDesDebug:null,uvIndexDebug:null\uff0caqiDebug:null,alertListDebug:" + alertList + ",alertTextDebug:null,closeAlert:false,toDayTempMinDebug:null,toDayTempMaxDebug:null,setShortRain:false,lifeIndexListDebug:null,lifeIndexTextDebug:null", false, "", false, 1, false, null);
        }
    }
}
