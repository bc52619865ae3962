/*
 * Keeps the raw strings of the known property keys in a concurrent map. loadFromSp fills the map
 * from stored values. loadFromCloud fetches entries on the io scheduler and passes them through
 * saveProperties, which writes changed values to both the map and SpUtil. Both loads report
 * through the notify hook, so setNotifyLoadedOrReceived must run before them for its block to see
 * either load. Each getter parses its value afresh on every read and falls back to the default
 * when the string is absent or fails its check.
 */
package com.oplus.utrace.core.cloud

import android.annotation.SuppressLint
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.utrace.core.utils.SpUtil
import com.oplus.utrace.lib.HLogConst
import com.oplus.utrace.utils.Logs
import java.util.concurrent.ConcurrentHashMap

/**
 * The utrace switches and limits of the "properties" cloud config, a list of key/value entries
 * kept in SpUtil's cloud properties. A device on the functions white list (FunctionsWL) takes the
 * values of its entry there first; a key that neither sets takes its default.
 */
object CloudPropertiesManager {
    private const val TAG = "UTrace.Core.CloudProperties"

    private const val GLOBAL_ENABLE = "global_enable"
    private const val LOG_ENABLE = "log_enable"
    private const val LOG_ENABLE_V2 = "log_enable_v2"
    private const val LOG_EXPIRE_DAYS = "log_expire_days"
    private const val LOG_EXPIRE_DAYS_V2 = "log_expire_days_v2"
    private const val MAX_LOG_FILES_MB = "max_log_files_mb"
    private const val MAX_LOG_FILE_SIZE_MB = "max_log_file_size_mb"
    private const val SDK_CONFIG_EXPIRE_HOUR = "sdk_config_expire_hour"
    /**
     * Only these keys are read from storage or accepted from the cloud; entries under any other
     * key are dropped.
     */
    private val KEYS = listOf(
        GLOBAL_ENABLE, LOG_ENABLE, LOG_ENABLE_V2, LOG_EXPIRE_DAYS, LOG_EXPIRE_DAYS_V2, MAX_LOG_FILES_MB,
        MAX_LOG_FILE_SIZE_MB, SDK_CONFIG_EXPIRE_HOUR
    )

    /** Allowed timeout of a code trace, in ms. */
    val CODE_TIMEOUT_RANGE = 1_000L..600_000L

    /**
     * Written on the io scheduler's thread by saveProperties and read by the getters from any
     * thread.
     */
    private val properties = ConcurrentHashMap<String, String>()

    /**
     * Until setNotifyLoadedOrReceived replaces it, this only logs; the argument says whether a
     * cloud entry changed a value, and is false after a load from storage.
     */
    private var notifyLoadedOrReceived: (changed: Boolean) -> Unit = { changed ->
        Logs.i(TAG, "notifyLoadedOrReceived() changed=$changed")
    }

    fun setNotifyLoadedOrReceived(block: (changed: Boolean) -> Unit) {
        notifyLoadedOrReceived = block
    }

    /**
     * FunctionsWL.configData is read again on every access. Where it or its field gives null, the
     * stored string is parsed instead.
     */
    private val whiteList: FunctionsWL.ConfigData? get() = FunctionsWL.configData

    val isGlobalEnabled: Boolean
        get() = whiteList?.globalEnable ?: properties[GLOBAL_ENABLE]?.toBooleanStrictOrNull() ?: false

    val isLogEnabled: Boolean
        get() = whiteList?.logEnable ?: properties[LOG_ENABLE]?.toBooleanStrictOrNull() ?: false

    val isLogEnabledV2: Boolean
        get() = whiteList?.logEnableV2 ?: properties[LOG_ENABLE_V2]?.toBooleanStrictOrNull() ?: false

    val logExpireDays: Int
        get() = whiteList?.logExpireDays ?: positiveInt(LOG_EXPIRE_DAYS) ?: 7

    val logExpireDaysV2: Int
        get() = whiteList?.logExpireDaysV2 ?: positiveInt(LOG_EXPIRE_DAYS_V2) ?: 7

    val maxLogFilesMB: Int
        get() = whiteList?.maxLogFilesMB ?: positiveInt(MAX_LOG_FILES_MB) ?: 100

    val maxLogFileSizeMB: Int
        get() = whiteList?.maxLogFileSizeMB
            ?: properties[MAX_LOG_FILE_SIZE_MB]?.toIntOrNull()?.takeIf { it in HLogConst.LOG_FILE_SIZE_MB_RANGE } ?: 10

    val sdkConfigExpireHour: Float
        get() = whiteList?.sdkConfigExpireHour
            ?: properties[SDK_CONFIG_EXPIRE_HOUR]?.toFloatOrNull()?.takeIf { it > 0.01f } ?: 24f

    private fun positiveInt(key: String): Int? = properties[key]?.toIntOrNull()?.takeIf { it > 0 }

    /** "maxTraceNum,maxSpanNum", both positive; null otherwise. */
    fun parseTraceSpanNum(text: String): Pair<Int, Int>? {
        // Each part is trimmed before parsing: " 5, 20" gives (5, 20), while "5", "5,20,1", "0,3"
        // and "5,x" all give null.
        val parts = text.split(",").map { it.trim().toIntOrNull() }
        val traceNum = parts.getOrNull(0)
        val spanNum = parts.getOrNull(1)
        return if (parts.size == 2 && traceNum != null && spanNum != null && traceNum > 0 && spanNum > 0) {
            traceNum to spanNum
        } else {
            null
        }
    }

    fun loadFromSp() {
        // Only keys that SpUtil reports as stored are put, so keys never stored stay out of the
        // map and their getters use the defaults.
        KEYS.filter { SpUtil.checkCloudProperties(it) }.forEach { properties[it] = SpUtil.getCloudProperties(it, "") }
        Logs.i(TAG, "loadFromSp() properties=$properties")
        // Nothing is notified when storage held none of the keys.
        if (properties.isNotEmpty()) {
            notifyLoadedOrReceived(false)
        }
    }

    @SuppressLint("CheckResult")
    fun loadFromCloud() {
        // With no cloud config, nothing is fetched and the current values stay.
        val cloudConfig = CloudConfigUtils.cloudConfig ?: return
        // A fetch error is only logged, leaving the map and storage as they were.
        cloudConfig.create(CloudPropertiesData::class.java)
            .cloudPropertiesData
            .subscribeOn(Scheduler.io())
            .subscribe(
                { notifyLoadedOrReceived(saveProperties(it)) },
                { Logs.w(TAG, "loadFromCloud() error=${it.message}", it) }
            )
    }

    /** Stores the entries of the known keys; true when a value changed. */
    fun saveProperties(entities: List<CloudPropertiesEntity>): Boolean {
        var changed = false
        // An entry equal to the held value is neither rewritten nor counted. For example,
        // log_enable "true" over a held "false" is stored in both the map and SpUtil and makes the
        // result true. If a key repeats in the list, its last entry wins.
        entities.filter { it.key in KEYS }.forEach {
            if (properties[it.key] != it.value) {
                properties[it.key] = it.value
                // Persisting here lets the next loadFromSp start from the cloud's latest values.
                SpUtil.putCloudProperties(it.key, it.value)
                changed = true
            }
        }
        Logs.i(TAG, "saveProperties() changed=$changed properties=$properties")
        return changed
    }
}
