package com.oplus.utrace.lib

import android.os.Bundle
import org.json.JSONObject

/**
 * The config that the utrace core hands to the SDK of each app: whether tracing is on, its flow
 * limits, the trace pool, logging, the trace cache and hlog settings, and until when the config
 * holds (nextExpireTime) and the SDK stays bound (bindNextWindow).
 */
data class SdkConfigData(
    val enabled: Boolean = false,
    val flowCtrl: FlowCtrl = FlowCtrl(),
    val tracePoolCfg: String = "[]",
    val logEnabled: Boolean = false,
    val traceCacheMetrics: TraceCacheMetrics = TraceCacheMetrics(),
    val hLogCtrl: HLogCtrl? = null,
    val bindNextWindow: Long = 0L,
    val nextExpireTime: Long = 0L
) {
    /** At most maxFlow traces in all and maxFlowPerMinute a minute. */
    data class FlowCtrl(val maxFlow: Long = 0L, val maxFlowPerMinute: Long = 0L)

    /** How long the SDK keeps traces in its database before sending them (ms). */
    data class TraceCacheMetrics(val dbCacheWindow: Long = DB_CACHE_WINDOW) {
        /** The given window, else the default one (a short one while developing). */
        fun overrideDBCacheWindow(dbCacheWindow: Long?, develop: Boolean): TraceCacheMetrics =
            copy(dbCacheWindow = dbCacheWindow ?: if (develop) DB_CACHE_WINDOW_DEVELOP else DB_CACHE_WINDOW)
    }

    data class HLogCtrl(
        val enabled: Boolean = false,
        val expireDays: Int = 0,
        val maxLogFilesMB: Int = 0,
        val maxLogFileSizeMB: Int = 0,
        val enabledV2: Boolean = false,
        val expireDaysV2: Int = 0
    )

    fun isExpired(): Boolean = System.currentTimeMillis() >= nextExpireTime

    /** Whether this config differs from oldData in anything but its times. */
    fun diverse(oldData: SdkConfigData): Boolean =
        copy(bindNextWindow = 0L, nextExpireTime = 0L) != oldData.copy(bindNextWindow = 0L, nextExpireTime = 0L)

    fun toJSONString(): String = JSONObject().apply {
        put("enabled", enabled)
        put("max_flow", flowCtrl.maxFlow)
        put("max_flow_per_minute", flowCtrl.maxFlowPerMinute)
        put("trace_pool_cfg", tracePoolCfg)
        put("log_enabled", logEnabled)
        put("db_cache_window", traceCacheMetrics.dbCacheWindow)
        hLogCtrl?.let {
            put("hlog", JSONObject().apply {
                put("enabled", it.enabled)
                put("expire_days", it.expireDays)
                put("max_log_files_mb", it.maxLogFilesMB)
                put("max_log_file_size_mb", it.maxLogFileSizeMB)
                put("enabled_v2", it.enabledV2)
                put("expire_days_v2", it.expireDaysV2)
            })
        }
        put("bind_next_window", bindNextWindow)
        put("next_expire_time", nextExpireTime)
    }.toString()

    fun writeToBundle(bundle: Bundle) {
        bundle.putBoolean("enabled", enabled)
        bundle.putString(KEY_SDK_CONFIG, toJSONString())
    }

    companion object {
        const val KEY_SDK_CONFIG = "sdk_config_data"
        private const val HOUR = 60 * 60 * 1000L
        private const val DB_CACHE_WINDOW = 10 * 60 * 1000L
        private const val DB_CACHE_WINDOW_DEVELOP = 60 * 1000L
        private const val DEFAULT_EXPIRE_HOUR = 24f

        /** The time until which an SDK stays bound: a minute while developing, else an hour. */
        fun bindWindow(develop: Boolean): Long = System.currentTimeMillis() + if (develop) 60 * 1000L else HOUR

        fun expireTime(hours: Float = DEFAULT_EXPIRE_HOUR): Long = System.currentTimeMillis() + (hours * HOUR).toLong()

        fun createFromJSONString(text: String): SdkConfigData? = runCatching {
            val json = JSONObject(text)
            SdkConfigData(
                enabled = json.optBoolean("enabled"),
                flowCtrl = FlowCtrl(json.optLong("max_flow"), json.optLong("max_flow_per_minute")),
                tracePoolCfg = json.optString("trace_pool_cfg", "[]"),
                logEnabled = json.optBoolean("log_enabled"),
                traceCacheMetrics = TraceCacheMetrics(json.optLong("db_cache_window", DB_CACHE_WINDOW)),
                hLogCtrl = json.optJSONObject("hlog")?.let {
                    HLogCtrl(
                        it.optBoolean("enabled"), it.optInt("expire_days"), it.optInt("max_log_files_mb"),
                        it.optInt("max_log_file_size_mb"), it.optBoolean("enabled_v2"), it.optInt("expire_days_v2")
                    )
                },
                bindNextWindow = json.optLong("bind_next_window"),
                nextExpireTime = json.optLong("next_expire_time")
            )
        }.getOrNull()
    }
}
