/*
 * Builds one lazily created TangramConfigCtrl for the cloud config product, giving it a persisted
 * random adg value and custom parameters: the OTA version, version codes of five packages and the
 * OS version flag. Version codes are cached in memory and through SpUtil, with a build timestamp,
 * and are reused only while that timestamp falls in the same fixed time window as now. loadFromSp
 * restores that cache and the last request time, so it should run before cloudConfig is first read
 * for the persisted cache to be reused. reset clears only the in-memory state.
 */
package com.oplus.utrace.core.cloud

import android.content.Context

import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.develop.UTraceDevelopFactory
import com.oplus.utrace.core.utils.SpUtil
import com.oplus.utrace.core.utils.debugOrDeveloping
import com.oplus.utrace.core.utils.replaceWithIf
import com.oplus.utrace.core.utils.VersionUtils
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TimeSupplier
import com.oplus.utrace.utils.getAppVersionCode

import java.util.Date

import org.json.JSONObject

object CloudConfigUtils {

    private const val C_OTA = "C_OTA"

    /**
     * Four hours in milliseconds (14,400,000).
     */
    private const val DEFAULT_WINDOW = 4 * 60 * 60 * 1000L

    private const val KEY_ADG = "key_cloud_adg"

    private const val KEY_PREV_CACHE_TIME = "key_previous_cache_time"

    const val KEY_PREV_REQ_TIME = "key_previous_request_time"
    const val KEY_VERSION_CODES = "key_version_codes"

    private const val TAG = "UTrace.Core.Cloud"

    /**
     * Epoch milliseconds of the last successful build; 0 means none recorded.
     */
    private var previousRequestTime: Long = 0L
    /**
     * Maps package name to version code, plus the build time under KEY_PREV_CACHE_TIME.
     */
    private var cachedVersionCodes: JSONObject? = null

    /**
     * Thread safe
     */
    val cloudConfig by lazy {
        buildCloudConfig()
    }

    /**
     * Windows are epoch-aligned buckets, not sliding intervals: with the 4-hour window, times
     * 14,399,999 and 14,400,000 fall in buckets 0 and 1.
     */
    private val REQUEST_TIME_WINDOW by lazy {
        if (debugOrDeveloping) 1 * 60 * 1000L else DEFAULT_WINDOW
    }

    private val VERSION_CODES_CACHE_WINDOW by lazy {
        // 包版本号缓存的更新窗口
        if (debugOrDeveloping) 1 * 60 * 1000L else DEFAULT_WINDOW
    }

    /**
     * Read once per process; see getAdgValue for persistence.
     */
    private val adg by lazy {
        getAdgValue()
    }

    @JvmStatic
    fun prepareCustomParams(context: Context): Map<String, String> {
        val result: MutableMap<String, String> = mutableMapOf(
            C_OTA to VersionUtils.otaVersion
        )

        val names: Map<String, String> = mapOf(
            // 场景平台、Metis、桌面、负一屏、状态栏
            "C_SCENE_SRV_VER" to "com.coloros.sceneservice",
            "C_METIS_VER" to "com.oplus.metis",
            "C_LAUNCHER_VER" to "com.android.launcher",
            "C_ASSISTANT_SCR_VER" to "com.coloros.assistantscreen",
            "C_SYSTEMUI_VER" to "com.android.systemui"
        )

        /*
         * 防止每次调用 buildCloudConfig() 都遍历所有应用获取版本号
         */
        val cachedCodes = cachedVersionCodes?.takeIf(::predicateVersionCodesCacheTime)
        // Rebuilt on every call and stamped with the current time, even when cached codes are
        // reused.
        val versionCodes = JSONObject()
        versionCodes.put(
            KEY_PREV_CACHE_TIME, TimeSupplier.instance.currentTimeMillis()
        )
        for ((key, pn) in names) {
            // optLong yields 0 if the cached JSON lacks this package.
            val versionCode = if (cachedCodes != null) cachedCodes.optLong(pn)
            else getAppVersionCode(context, pn)

            versionCodes.put(pn, versionCode)
            result[key] = versionCode.toString()
        }
        val vcString = versionCodes.toString()
        SpUtil.putString(
            KEY_VERSION_CODES, vcString
        )
        // Memory and preferences are updated together so the next call or launch can reuse them.
        cachedVersionCodes = versionCodes

        val externalFlags = UTraceManagerApp.externalFlags
        // C_COLOROS_INT is added only when externalFlags is set; otherwise it is omitted and a
        // warning is logged.
        if (externalFlags != null)
            result["C_COLOROS_INT"] = externalFlags.osVersion.toString()
        else
            Logs.w(TAG, "prepareCustomParams() should set externalFlags first")

        return result
    }

    @JvmStatic
    private fun buildCloudConfig(): TangramConfigCtrl? {

        // Without an app instance this returns null, and the lazy cloudConfig keeps that null for
        // the life of the process.
        val context = UTraceManagerApp.getInstance() ?: return null

        val env = UTraceDevelopFactory.developer.cloudEnv
        val customParams = prepareCustomParams(context)
        Logs.i(
            TAG,
            "buildConfigCloud() env=$env adg=$adg "
                    + "customParams=${customParams.replaceWithIf(true, C_OTA, "***")}"
        )
        // Build failures are logged and return null without updating previousRequestTime.
        val result = kotlin.runCatching {
            TangramConfigCtrl.Builder()
                .apiEnv(env)
                .productId("mdp_2115")
                .areaHost(DynamicAreaHost())
                .setDefaultConfigs(CloudConfigUrl.getCloudConfigList())
                .setBuildInfo(ApkBuildInfo("", "", "", adg, customParams))
                .build(context)
        }.onFailure {
            Logs.w(TAG, "buildCloudConfig() exception=${it.message}", it)
        }.getOrNull() ?: return null

        // Recorded only after a successful build; this uses the system clock, while the version
        // cache uses TimeSupplier.
        previousRequestTime = System.currentTimeMillis()
        SpUtil.putLong(KEY_PREV_REQ_TIME, previousRequestTime)
        return result
    }

    @JvmStatic
    private fun getAdgValue(): Int {
        // -1 marks "not stored"; any stored value of 0 or more is reused, so adg stays the same
        // across launches.
        val adg = SpUtil.getInt(KEY_ADG, -1)
        if (adg >= 0) {
            return adg
        }
        // Math.random() is in [0,1), so the result is 0 to Int.MAX_VALUE-1, never negative, and
        // passes the check above next time.
        return ((Int.MAX_VALUE) * Math.random()).toInt().also {
            SpUtil.putInt(KEY_ADG, it)
        }
    }

    @JvmStatic
    fun isCloudRequestTooSoon(): Boolean {
        // True when the last request is in the current window; with previousRequestTime 0 this is
        // bucket 0, so it is false in practice.
        return (previousRequestTime / REQUEST_TIME_WINDOW)
            .let { it == System.currentTimeMillis() / REQUEST_TIME_WINDOW }
    }

    @JvmStatic
    fun loadFromSp() {
        previousRequestTime = SpUtil.getLong(KEY_PREV_REQ_TIME, 0)
        // A blank or unparsable string, or a timestamp from an earlier window, leaves the cache
        // null.
        cachedVersionCodes = SpUtil.getString(KEY_VERSION_CODES, "")
            .takeIf { it.isNotBlank() }
            ?.let {
                kotlin.runCatching {
                    JSONObject(it)
                }.onFailure {
                    Logs.i(TAG, "loadFromSp() key=$KEY_VERSION_CODES exception=$it")
                }.getOrNull()
            }
            ?.takeIf(::predicateVersionCodesCacheTime)

        Logs.i(
            TAG,
            "loadFromSp() previousRequestTime=(${previousRequestTime.let(::Date)})"
                    + " cachedVersionCodes=$cachedVersionCodes"
        )
    }

    @JvmStatic
    private fun predicateVersionCodesCacheTime(it: JSONObject): Boolean {
        // A missing timestamp reads as 0 (bucket 0), so it counts as stale.
        return (it.optLong(KEY_PREV_CACHE_TIME) / VERSION_CODES_CACHE_WINDOW)
            .let { currentWindow ->
                currentWindow == TimeSupplier.instance.currentTimeMillis() / VERSION_CODES_CACHE_WINDOW
            }
    }

    @JvmStatic
    fun reset() {
        // Preference values are left as they are, so a later loadFromSp restores them.
        previousRequestTime = 0L
        cachedVersionCodes = null
    }

}
