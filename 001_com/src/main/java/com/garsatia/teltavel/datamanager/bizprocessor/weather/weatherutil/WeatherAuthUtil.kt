/*
 * Checks whether a weather content provider can be queried and whether a weather app package is
 * installed. Each check returns a Boolean, and any throwable counts as false. checkWeatherAuth
 * also records the outcome of its query in the shared authDenied flag, which callers can read
 * without running the query again.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.util.concurrent.atomic.AtomicBoolean
import app.log.AppLogger

/**
 * @ClassName: WeatherAuthUtil
 */
object WeatherAuthUtil {
    /**
     * Starts false. It is set to true when the last query returned a null cursor and to false when
     * it returned one; a throwable during the query leaves it as it was.
     */
    @JvmField
    val authDenied = AtomicBoolean(false)

    /**
     * Calls are serialized on the object, so the query and the flag update from two threads cannot
     * interleave.
     */
    @JvmStatic
    @Synchronized
    fun checkWeatherAuth(context: Context): Boolean {
        return try {
            val contentResolver = context.contentResolver
            val uri =
                Uri.parse("content://com.oplus.weather.provider.data/data")
            val cursor =
                contentResolver.query(uri, null, null, null, null)
            // A null cursor is the signal for denied or unavailable access, so the flag and the
            // result both flip to the denied state here.
            if (cursor == null) {
                authDenied.set(true)
                AppLogger.i(TAG, "checkWeatherAuth FALSE")
                return false
            }
            // The rows are never read; only getting a cursor matters, and use closes it even if
            // logging throws.
            cursor.use {
                AppLogger.i(TAG, "checkWeatherAuth TRUE")
                authDenied.set(false)
            }
            true
        } catch (e: Throwable) {
            AppLogger.e(TAG, "checkWeatherAuth error " + e.message)
            false
        }
    }

    @JvmStatic
    fun checkWeatherInstalled(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            val pkgName = "com.coloros.weather2"
            // getApplicationInfo throws when the package is absent, and that is caught below, so
            // reaching the next line means it is installed.
            packageManager.getApplicationInfo(
                pkgName,
                PackageManager.GET_META_DATA
            )
            AppLogger.i(TAG, "checkWeatherInstalled: TRUE")
            true
        } catch (e: Throwable) {
            AppLogger.e(TAG, "checkWeatherInstalled error:$e")
            false
        }
    }
    private const val TAG = "WeatherAuthUtil"
}
