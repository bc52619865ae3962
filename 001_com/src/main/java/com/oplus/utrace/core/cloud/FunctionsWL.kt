/*
 * Fetches a device-targeted feature configuration from the cloud config service, caches it locally
 * and keeps the parsed result in memory. On a cloud fetch, the raw JSON array goes through
 * parseConfigText, which picks the first entry whose "devices" list contains this device's DUID.
 * saveConfigData then stores that entry's "config_data", parses it into ConfigData and reports
 * whether it differs from the previous value. loadFromLocal rebuilds the same state from the
 * stored text without any network call. Both paths finish by invoking notifyLoadedOrReceived, so
 * swapping that lambda is how other code reacts to new configuration.
 */
package com.oplus.utrace.core.cloud

import android.annotation.SuppressLint

import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.stdid.sdk.StdIdSdk
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.utils.SpUtil
import com.oplus.utrace.lib.HLogConst
import com.oplus.utrace.utils.Logs

import org.json.JSONArray
import org.json.JSONObject

object FunctionsWL {
    private const val TAG = "UTrace.Core.FunctionsWL"
    private const val INTENT_BLACK_LIST = "intent_blacklist"

    /**
     * Every field is nullable so that a key that is absent or rejected during parsing stays null
     * instead of taking a default. The five sample-rate lists are never filled by parseConfigData.
     */
    data class ConfigData(
        val globalEnable: Boolean? = null,
        val codeTraceEnable: Boolean? = null,
        val intentTraceEnable: Boolean? = null,
        val maxTraceNum: Int? = null,
        val maxSpanNum: Int? = null,
        val intentBlackList: List<String>? = null,
        val intentSampleRate: List<SampleRate>? = null,
        val intentErrorSampleRate: List<SampleRate>? = null,
        val codeSpansSampleRate: List<SampleRate>? = null,
        val codeErrorSampleRate: List<SampleRate>? = null,
        val codeIntentSampleRate: List<SampleRate>? = null,
        val logEnable: Boolean? = null,
        val logEnableV2: Boolean? = null,
        val logExpireDays: Int? = null,
        val logExpireDaysV2: Int? = null,
        val maxLogFilesMB: Int? = null,
        val maxLogFileSizeMB: Int? = null,
        val codeTimeout: Long? = null,
        val sdkConfigExpireHour: Float? = null
    )

    interface DUIDSupplier {
        fun get(): String
    }

    class DefaultDUIDSupplier : DUIDSupplier {
        /**
         * The lazy delegate means the ID SDK is queried once, on the first get(), and the result
         * is reused for every later comparison.
         */
        private val duidLazy: Lazy<String> = lazy { readDUID() }
        val duid: String get() = duidLazy.value

        private fun readDUID(): String {
            val duid: String? = UTraceManagerApp.getInstance()?.let { context ->
                StdIdSdk.init(context)
                val sdk = StdIdSdk.isSupported()
                val duid = StdIdSdk.queryId(4, "DUID")
                if (Logs.debuggable) {
                    Logs.d(TAG, "readDUID() StdIDSDK=" + sdk + " DUID=" + duid)
                }
                duid
            }
            // When no app instance is available, or the query yields null, the supplier returns an
            // empty string rather than null.
            return duid ?: ""
        }

        override fun get(): String = duid
    }

    /**
     * This is internal and mutable, so another DUIDSupplier can be swapped in before
     * parseConfigText runs.
     */
    internal var mDUIDSupplier: DUIDSupplier = DefaultDUIDSupplier()
    internal var mConfigData: ConfigData? = null
    val configData: ConfigData? get() = mConfigData

    /**
     * The default handler only logs. The argument is true only when a cloud result changed
     * mConfigData.
     */
    internal var notifyLoadedOrReceived: (changed: Boolean) -> Unit = { changed ->
        Logs.i(TAG, "notifyLoadedOrReceived() changed=$changed")
    }

    /**
     * Each key is read inside runCatching, so a missing or badly typed value turns into null
     * instead of aborting the whole parse.
     */
    private fun parseConfigData(jsonObj: JSONObject): ConfigData? {
        with(jsonObj) {
            val globalEnable = runCatching { getBoolean("global_enable") }.getOrNull()
            val codeTraceEnable = runCatching { getBoolean("code_trace_enable") }.getOrNull()
            val intentTraceEnable = runCatching { getBoolean("intent_trace_enable") }.getOrNull()
            val traceSpanNumStr = optString("trace_span_num", "")
            // The returned pair's first value becomes maxTraceNum and its second becomes
            // maxSpanNum. If it is null, both stay null.
            val traceSpanNum = CloudPropertiesManager.parseTraceSpanNum(traceSpanNumStr)
            // A present but empty array still gives a non-null empty list, and that alone is
            // enough to make a ConfigData.
            val intentBlackList = optJSONArray(INTENT_BLACK_LIST)?.let { array ->
                (0 until array.length()).mapNotNull { array.optString(it) }
            }
            val logEnable = runCatching { getBoolean("log_enable") }.getOrNull()
            val logEnableV2 = runCatching { getBoolean("log_enable_v2") }.getOrNull()
            // Non-positive values are dropped. For example, 0 or -3 becomes null, while 7 is kept.
            val logExpireDays = runCatching { getInt("log_expire_days").takeIf { it > 0 } }.getOrNull()
            val logExpireDaysV2 = runCatching { getInt("log_expire_days_v2").takeIf { it > 0 } }.getOrNull()
            val maxLogFilesMB = runCatching { getInt("max_log_files_mb").takeIf { it > 0 } }.getOrNull()
            val maxLogFileSizeMB = runCatching { getInt("max_log_file_size_mb").takeIf { it in HLogConst.LOG_FILE_SIZE_MB_RANGE } }.getOrNull()
            val codeTimeout = runCatching { getLong("code_timeout").takeIf { it in CloudPropertiesManager.CODE_TIMEOUT_RANGE } }.getOrNull()
            // The value must be above 0.01 hours. For example, 0.005 becomes null, while 2.5 is
            // kept and later narrowed to 2.5f.
            val sdkConfigExpireHour = runCatching { getDouble("sdk_config_expire_hour").takeIf { it > 0.01 } }.getOrNull()

            val maxTraceNum = traceSpanNum?.first
            val maxSpanNum = traceSpanNum?.second
            val sdkConfigExpireHour2 = sdkConfigExpireHour?.toFloat()

            // 任一配置项有值时才生成配置
            return if (listOf(
                    globalEnable,
                    codeTraceEnable,
                    intentTraceEnable,
                    traceSpanNum,
                    intentBlackList,
                    null, null,
                    null, null, null,
                    logEnable, logEnableV2, logExpireDays, logExpireDaysV2, maxLogFilesMB, maxLogFileSizeMB,
                    codeTimeout, sdkConfigExpireHour
                ).any { it != null }
            ) {
                // Arguments are positional, so their order must match the constructor. The nulls
                // fill the five sample-rate slots.
                ConfigData(
                    globalEnable, codeTraceEnable, intentTraceEnable,
                    maxTraceNum, maxSpanNum,
                    intentBlackList, null, null,
                    null, null, null,
                    logEnable, logEnableV2, logExpireDays, logExpireDaysV2, maxLogFilesMB, maxLogFileSizeMB,
                    codeTimeout, sdkConfigExpireHour2
                )
            } else {
                null
            }
        }
    }

    @SuppressLint("CheckResult")
    fun loadFromCloud() {
        // Without an initialised cloud config, nothing is fetched and neither stored data nor
        // listeners are touched.
        if (CloudConfigUtils.cloudConfig == null) {
            return
        }
        Logs.i(TAG, "===============>>>>获取云控配置===>开始 functions_wl begin")
        CloudConfigUtils.cloudConfig?.let { cloudConfig ->
            cloudConfig
                .create(FunctionsFile::class.java)
                .file
                .subscribeOn(Scheduler.io())
                .subscribe(
                    {
                        Logs.i(TAG, "loadFromCloud() result text=>${it.replace("\n", " ")}")

                        // If no entry matches this DUID, parseConfigText returns null.
                        // saveConfigData then clears both the stored text and mConfigData.
                        val changed = saveConfigData(parseConfigText(it))

                        Logs.i(
                            TAG,
                            "===============>>>>获取云控配置===>结束" +
                                " functions_wl end, changed=$changed"
                        )

                        notifyLoadedOrReceived.invoke(changed)
                    },
                    {
                        // A fetch error only logs. The cached text and mConfigData are left as
                        // they were, and no notification is sent.
                        Logs.w(TAG, "loadFromCloud() error=${it.message}", it)
                    }
                )
        }
    }

    fun loadFromLocal() {
        // An empty string means nothing has been stored yet. The text parser turns a blank value
        // into null.
        val text = SpUtil.getString("functions_wl", "")
        mConfigData = parseConfigData(text)

        Logs.i(TAG, "loadFromLocal() text=${text.replace("\n", " ")} data=$mConfigData")

        // Listeners are called with false because restoring cached data is not treated as a
        // change.
        if (configData != null) {
            notifyLoadedOrReceived.invoke(false)
        }
    }

    internal fun saveConfigData(jsonObj: JSONObject?): Boolean {
        val text = jsonObj?.toString() ?: "" // 如果参数为null清除该配置项
        SpUtil.putString("functions_wl", text)
        val data = jsonObj?.let { parseConfigData(it) }

        // ConfigData is a data class, so this compares field by field. Receiving the same JSON
        // again gives an equal object, so changed is false.
        val changed = mConfigData != data
        mConfigData = data

        Logs.i(TAG, "saveConfigData changed=$changed mConfigData=$mConfigData")
        return changed
    }

    internal fun parseConfigData(text: String): ConfigData? {
        return runCatching {
            // Malformed JSON throws here. It is logged and turned into null, so a corrupt stored
            // value acts like no configuration.
            if (text.isNotBlank()) parseConfigData(JSONObject(text)) else null
        }.onFailure {
            Logs.w(TAG, "parseConfigData() error=${it.message}", it)
        }.getOrNull()
    }

    internal fun parseConfigText(text: String): JSONObject? {
        // text 实际上为一个 JsonArray 对象，需要做下特殊处理
        return runCatching {
            // Throws if the cloud text is not a JSON array. The runCatching below turns that into
            // a null result.
            val array = JSONArray(text)
            val list = (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            // Only the first entry whose device list contains this DUID is used. Later matching
            // entries are ignored.
            list.firstOrNull { item ->
                val duid = mDUIDSupplier.get()
                val devices = item.optJSONArray("devices")
                devices != null &&
                    (0 until devices.length()).mapNotNull { devices.optString(it) }.contains(duid)
            }?.optJSONObject("config_data")
        }.onFailure {
            Logs.w(TAG, "receiveConfigText() error=${it.message}", it)
        }.getOrNull()
    }
}
