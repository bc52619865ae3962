/*
 * Decides whether the tracing core is enabled and whether its two log switches are on. It does
 * this by combining external flags, an app feature, a user switch and cloud properties.
 * `isEnabled` and `isLogEnabled` each cache their result in volatile fields and recompute only
 * when forced, on first use, or once elapsed time enters a new 15-second bucket. The app-feature
 * lookup has its own five-minute cache. It runs on `coreHandler` and is bounded by a 50 ms wait.
 * `reset` clears every cache, so the next calls recompute from scratch.
 */
package com.oplus.utrace.core.utils

import android.content.Context
import android.os.SystemClock
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.utrace.core.UTraceExternalFlags
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.cloud.CloudPropertiesManager
import com.oplus.utrace.utils.ExceptionProtectUtil
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TimeSupplier
import com.oplus.utrace.utils.submit
import java.util.concurrent.TimeUnit

object SwitchUtils {
    private const val TAG = "UTrace.Core.SwitchUtils"

    /**
     * `isEnabledImpl` requires the reported OS version to be at least this value; for example, 13
     * disables the core regardless of the other flags.
     */
    private const val OS_VERSION = 14

    private const val APP_FEATURE_NAME = "oplus.software.utrace_enable"

    /**
     * Five minutes in milliseconds (300000); the app feature is re-read only after this much
     * elapsed time since the last lookup.
     */
    private const val APP_FEATURE_CACHE_EXPIRE = 5 * 60_000L

    /**
     * Milliseconds `isAppFeatureOn` waits for the lookup on the core handler before cancelling it
     * and assuming the feature is on.
     */
    private const val APP_FEATURE_TIMEOUT = 50L

    /**
     * Cache bucket width in milliseconds, compared by integer division, so a refresh happens when
     * a bucket boundary is crossed rather than 15 s after the last read. For example, a value
     * cached at 29999 is in bucket 1, and a call at 30000 is in bucket 2 and recomputes.
     */
    private const val INTERVAL = 15_000L

    /**
     * 0 means the feature has never been read, so the first call with a context always performs
     * the lookup.
     */
    @Volatile
    private var appFeatureCacheTime = 0L

    /**
     * Starts as true and falls back to true on lookup failure or timeout; also returned unchanged
     * when no context is given.
     */
    @Volatile
    private var appFeatureOn = true

    /**
     * 0 marks "never computed" and forces `isEnabled` to recompute.
     */
    @Volatile
    private var enabledTime = 0L

    @Volatile
    private var enabledValue = false

    @Volatile
    private var logEnabledTime = 0L

    /**
     * First is the cloud `isLogEnabled` value, second is `isLogEnabledV2`.
     */
    @Volatile
    private var logEnabledValue = (false to false)

    @JvmStatic
    fun isEnabled(context: Context?, force: Boolean = false): Boolean {
        val cacheTime = enabledTime
        if (force || cacheTime == 0L || cacheTime / INTERVAL != SystemClock.elapsedRealtime() / INTERVAL) {
            enabledValue = isEnabledImpl(context)
            enabledTime = SystemClock.elapsedRealtime()
        }
        return enabledValue
    }

    @JvmStatic
    private fun isEnabledImpl(context: Context?): Boolean {
        val res: Boolean
        val externalFlags = UTraceManagerApp.externalFlags
        val log = StringBuilder()
        log.append("externalFlags=$externalFlags")
        // `&&` short-circuits in this order, so a failing check skips all later ones and their log
        // entries. The app-feature lookup, the most expensive step, only runs once OS version,
        // domestic and cloud-data checks pass.
        res = externalFlags != null &&
            getOsVersion(externalFlags, log) >= OS_VERSION &&
            isDomestic(externalFlags, log) &&
            allowCloudData(externalFlags, log) &&
            isAppFeatureOn(context, log) &&
            checkUserSwitch(log) &&
            isGlobalEnabled(log)
        Logs.d(TAG, "isEnabled() result=$res $log")
        return res
    }

    @JvmStatic
    private fun isAppFeatureOn(context: Context?, log: StringBuilder? = null): Boolean {
        // Without a context the cached value is returned and the cache time is left as is, so the
        // next call with a context can still refresh.
        if (context == null) {
            return appFeatureOn
        }
        if (SystemClock.elapsedRealtime() - appFeatureCacheTime > APP_FEATURE_CACHE_EXPIRE) {
            // The time check is repeated inside the lock so threads that waited do not repeat a
            // lookup another thread just finished.
            synchronized(APP_FEATURE_NAME) {
                if (SystemClock.elapsedRealtime() - appFeatureCacheTime > APP_FEATURE_CACHE_EXPIRE) {
                    // Written by the core handler thread, read once the future completes in time
                    var value = true
                    val future = coreHandler.submit {
                        value = runCatching {
                            AppFeatureProviderUtils.getBoolean(
                                context.contentResolver, APP_FEATURE_NAME, true
                            ).also {
                                Logs.d(
                                    TAG, "isAppFeatureOn() " +
                                        "featureName = $APP_FEATURE_NAME, featureValue = $it"
                                )
                            }
                        }.onFailure {
                            Logs.d(TAG, "isAppFeatureOn() get AppFeature error ${it.message}", it)
                        }.getOrDefault(true)
                    }
                    // `value` is read only after `get` returns within the timeout. On timeout or
                    // any exception the task is cancelled and the result defaults to true.
                    appFeatureOn = runCatching {
                        future.get(APP_FEATURE_TIMEOUT, TimeUnit.MILLISECONDS)
                        value
                    }.onFailure {
                        future.cancel(true)
                    }.getOrDefault(true)
                    // The cache time is updated even when the lookup failed, so a timeout yields
                    // true for the next five minutes.
                    appFeatureCacheTime = SystemClock.elapsedRealtime()
                }
            }
        }
        log?.append(" isAppFeatureOn($APP_FEATURE_NAME)=$appFeatureOn")
        return appFeatureOn
    }

    @JvmStatic
    private fun getOsVersion(externalFlags: UTraceExternalFlags, log: StringBuilder? = null): Int {
        val osVersion = externalFlags.osVersion
        log?.append(" getOsVersion()=$osVersion")
        return osVersion
    }

    @JvmStatic
    private fun isDomestic(externalFlags: UTraceExternalFlags, log: StringBuilder? = null): Boolean {
        val isDomestic = externalFlags.isDomestic
        log?.append(" isDomestic=$isDomestic")
        return isDomestic
    }

    @JvmStatic
    private fun allowCloudData(
        externalFlags: UTraceExternalFlags, log: StringBuilder? = null
    ): Boolean {
        val allowCloudData = externalFlags.allowCloudData()
        log?.append(" allowCloudData=$allowCloudData")
        return allowCloudData
    }

    @JvmStatic
    private fun checkUserSwitch(log: StringBuilder? = null): Boolean {
        val checkUserSwitch = ExceptionProtectUtil.checkUserSwitch()
        log?.append(" checkUserSwitch=$checkUserSwitch")
        return checkUserSwitch
    }

    @JvmStatic
    private fun isGlobalEnabled(log: StringBuilder? = null): Boolean {
        val isGlobalEnabled = CloudPropertiesManager.isGlobalEnabled
        log?.append(" isGlobalEnabled=$isGlobalEnabled")
        return isGlobalEnabled
    }

    @JvmStatic
    fun isLogEnabled(force: Boolean = false): Pair<Boolean, Boolean> {
        // Uses `TimeSupplier` for the clock but applies the same 15-second bucket rule as
        // `isEnabled`.
        val now = TimeSupplier.instance.elapsedRealtime()
        val cacheTime = logEnabledTime
        if (force || cacheTime == 0L || cacheTime / INTERVAL != now / INTERVAL) {
            logEnabledValue = isLogEnabledImpl()
            logEnabledTime = now
        }
        return logEnabledValue
    }

    @JvmStatic
    private fun isLogEnabledImpl(): Pair<Boolean, Boolean> {
        val externalFlags = UTraceManagerApp.externalFlags
        val log = StringBuilder()
        log.append("externalFlags=$externalFlags")
        // Log switches depend only on the external flags being present, domestic and allowing
        // cloud data. OS version, app feature, user switch and the global cloud flag are not
        // consulted.
        return if (externalFlags != null &&
            isDomestic(externalFlags, log) &&
            allowCloudData(externalFlags, log)
        ) {
            CloudPropertiesManager.run {
                isLogEnabled to isLogEnabledV2
            }
        } else {
            false to false
        }.also { Logs.d(TAG, "isLogEnabled() result=$it $log") }
    }

    @JvmStatic
    fun reset() {
        appFeatureCacheTime = 0L
        appFeatureOn = true
        enabledValue = false
        enabledTime = 0L
        logEnabledValue = false to false
        logEnabledTime = 0L
    }
}
