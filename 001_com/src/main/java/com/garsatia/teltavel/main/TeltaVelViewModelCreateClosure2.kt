/*
 * Reads a device temperature and uploads it, together with the given source and greeting type, as
 * a "brief_main_enter" track event. A fresh reading is reused from the cached pair instead of
 * being read again. The cache check and the refresh run under a lock on the TemperatureUtil class,
 * so callers that lock on the same class see the check and the refresh as one step.
 */
package com.garsatia.teltavel.main

import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger
import app.thermal.TemperatureUtil

internal class TeltaVelViewModelCreateClosure2(
    private val source: String,
    private val greetingType: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = UmsEnv.applicationContext

        // A temperature read within the last 10 seconds is reused.
        val temperature = synchronized(TemperatureUtil::class.java) {
            val cached = TemperatureUtil.cachedTemperature
            if (cached != null) {
                val (cachedTime, cachedTemp) = cached
                // The pair's first value is the time in milliseconds when it was stored. A reading
                // stored at 100000 is reused when read at 109000, but not at 110000, because the
                // check is strictly greater.
                if (cachedTime > System.currentTimeMillis() - 10000L) {
                    if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, "TemperatureUtil", "")) {
                        AppLogger.debug(
                            "TemperatureUtil",
                            "getCurrentTemperature cachedTemp: $cachedTemp",
                            false, "", false, 1, false, null
                        )
                    }
                    return@synchronized cachedTemp
                }
            }
            // The skin sensor first, then the battery reading, then -1 when neither is positive.
            val current = TemperatureUtil.getSkinTemperature().takeIf { it > 0.0f }
                ?: TemperatureUtil.getBatteryTemperature(context).takeIf { it > 0.0f }
                ?: -1.0f
            // The new reading is cached even when it is -1, so a failed read is also reused for
            // the next ten seconds.
            TemperatureUtil.cachedTemperature = Pair(System.currentTimeMillis(), current)
            if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, "TemperatureUtil", "")) {
                AppLogger.debug(
                    "TemperatureUtil",
                    "getCurrentTemperature temperature: $current",
                    false, "", false, 1, false, null
                )
            }
            current
        }

        // A null greeting type is sent as an empty string. The timestamp is taken at upload time,
        // not when the temperature was read.
        TrackUtil.uploadTrackIO(
            UmsEnv.applicationContext,
            "brief_main_enter",
            mapOf(
                "source" to source,
                "greeting_type" to (greetingType ?: ""),
                "timestamp" to System.currentTimeMillis().toString(),
                "temperature" to temperature.toString()
            )
        )
    }
}
