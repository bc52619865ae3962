/*
 * Serves the tracing SDK's configuration to client apps through call(), keeping one cached
 * SdkConfigData per provider instance. The cache is rebuilt from the switches and cloud properties
 * only when it has expired, lacks log control, or a cloud update forces it. Each rebuild is also
 * saved to SharedPreferences, and onCreate restores that copy. The cached field and the read flag
 * are shared between client calls and cloud callbacks, which run on coreHandler, and all reads and
 * rebuilds hold lockSdkConfigData. When a forced rebuild changes the config, a content change
 * notification tells clients that have read it to query again.
 */
package com.oplus.utrace.core.provider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.oplus.utrace.core.UTraceCoreLifecycle
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.cloud.CloudPropertiesManager
import com.oplus.utrace.core.cloud.FunctionsWL
import com.oplus.utrace.core.develop.IUTraceDeveloper
import com.oplus.utrace.core.develop.UTraceDevelopFactory
import com.oplus.utrace.core.utils.SpUtil
import com.oplus.utrace.core.utils.SwitchUtils
import com.oplus.utrace.core.utils.callingDesc
import com.oplus.utrace.core.utils.coreHandler
import com.oplus.utrace.core.utils.debugOrDeveloping
import com.oplus.utrace.lib.SdkConfigData
import com.oplus.utrace.lib.SdkConfigData.FlowCtrl
import com.oplus.utrace.lib.SdkConfigData.HLogCtrl
import com.oplus.utrace.lib.SdkConfigData.TraceCacheMetrics
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.Providers
import com.oplus.utrace.utils.isUserUnlocked
import org.json.JSONObject
import java.util.function.Supplier

@SuppressLint("ContentProviderCall")
class UTraceProvider: ContentProvider() {
    companion object {
        /**
         * Null until onCreate runs, after which it returns the same filtered bundle as
         * supplySdkConfigAsBundle, so in-process code can read the config without a provider call.
         */
        internal var sdkConfigDataSupplier: Supplier<Bundle>? = null
        private const val KEY_CLOUD_ENV = "cloud_env"
        private const val KEY_HLOG_CLOUD_CONFIG = "utrace_hlog_config_cloud"
        private const val TAG = "UTrace.Core.Provider"
        private const val MAX_FLOW = 1000L
        private const val TEN = 10L

        /**
         * Builds a fresh config from the current switches and cloud values without touching
         * instance state; forceCheck is passed to both switch lookups.
         */
        internal fun updateConfigData(
            context: Context?,
            debugOrDeveloping: Boolean,
            forceCheck: Boolean = false
        ): SdkConfigData {
            return SdkConfigData(
                enabled = SwitchUtils.isEnabled(context, forceCheck),
                flowCtrl = FlowCtrl(TEN * MAX_FLOW, MAX_FLOW),
                tracePoolCfg = "[]",
                logEnabled = Logs.debuggable,
                traceCacheMetrics = TraceCacheMetrics().overrideDBCacheWindow(dbCacheWindow = null, develop = debugOrDeveloping),
                hLogCtrl = CloudPropertiesManager.run {
                    // The pair's first value feeds enabled and its second feeds enabledV2.
                    val logEnabledDbg = SwitchUtils.isLogEnabled(forceCheck)
                    HLogCtrl(
                        enabled = logEnabledDbg.first, expireDays = logExpireDays, maxLogFilesMB = maxLogFilesMB,
                        maxLogFileSizeMB = maxLogFileSizeMB, enabledV2 = logEnabledDbg.second,
                        expireDaysV2 = logExpireDaysV2
                    )
                },
                bindNextWindow = SdkConfigData.bindWindow(debugOrDeveloping),
                nextExpireTime = SdkConfigData.expireTime(CloudPropertiesManager.sdkConfigExpireHour)
            )
        }
    }

    /**
     * Monitor shared by supplySdkConfigAsBundle, query_sdk_config and notifyCloudLoadedOrChanged,
     * so a rebuild and a read never interleave.
     */
    private val lockSdkConfigData = "sdkConfigData"

    /**
     * Resolved lazily because context is only available after attach; when it resolves to null,
     * invokeNotifyChange does nothing and the read flag stays set.
     */
    private val myUri: Uri? by lazy {
        context?.run { Providers.resolveUriWithClass(this, UTraceProvider::class.java) }
    }

    // Set once a caller has read the config; a later change is then pushed via notifyChange.
    @Volatile
    private var markSdkConfigDataAccess: Boolean = false

    /**
     * Placeholder with expiry 0 until onCreate restores the saved copy or the first check replaces
     * it.
     */
    @Volatile
    private var sdkConfigData: SdkConfigData = SdkConfigData(nextExpireTime = 0L)

    /**
     * Must be called while holding lockSdkConfigData. Returns false when the rebuild is skipped;
     * otherwise returns whether the new config differs from the old one.
     */
    private fun checkAndUpdateSdkConfigWhenNecessary(forceCheck: Boolean = false): Boolean {
        if (!sdkConfigData.isExpired() && !forceCheck && sdkConfigData.hLogCtrl != null) {
            return false
        }
        updateConfigData(context, debugOrDeveloping, forceCheck).apply {
            // Compared before the field is replaced, because after the swap the old value is gone.
            val diverse = diverse(oldData = sdkConfigData)
            sdkConfigData = this
            saveConfigCacheToSp(sdkConfigData)
            return diverse
        }
    }

    /**
     * Mirrors the get_log_config reply as JSON, with HLOG_CONFIG_ENV set to 0 while developing and
     * 1 otherwise; any exception yields an empty string.
     */
    private val cloudHLogInfo: String
        get() = runCatching {
            val cloudStatus = JSONObject()
            val logStatus = SwitchUtils.isLogEnabled()
            val (hLogEnable, hLogEnableV2) = logStatus
            val logExpireDays = CloudPropertiesManager.logExpireDays
            val logExpireDaysV2 = CloudPropertiesManager.logExpireDaysV2
            val maxLogFilesMB = CloudPropertiesManager.maxLogFilesMB
            val maxLogFileSizeMB = CloudPropertiesManager.maxLogFileSizeMB
            val hLogConfigEnv = if (UTraceDevelopFactory.developer.isDeveloping()) 0 else 1
            cloudStatus.put("log_enabled", hLogEnable)
            cloudStatus.put("log_enabled_v2", hLogEnableV2)
            cloudStatus.put("log_expire_days", logExpireDays)
            cloudStatus.put("log_expire_days_v2", logExpireDaysV2)
            cloudStatus.put("max_log_files_mb", maxLogFilesMB)
            cloudStatus.put("max_log_file_size_mb", maxLogFileSizeMB)
            cloudStatus.put("HLOG_CONFIG_ENV", hLogConfigEnv)
            cloudStatus.toString()
        }.getOrElse { "" }

    private fun invokeNotifyChange() {
        runCatching {
            myUri?.run {
                Logs.i(TAG, "invokeNotifyChange() uri=$this")
                context?.contentResolver?.notifyChange(this, null)
                // Cleared only after a notification is sent, so the next push again waits for a
                // client to read the config.
                markSdkConfigDataAccess = false
            }
        }.onFailure {
            Logs.e(TAG, "invokeNotifyChange() exception=$it")
        }
    }

    private fun loadConfigCacheFromSp(): SdkConfigData? {
        // The key depends on debugOrDeveloping, so a copy saved in one mode is not loaded in the
        // other; a blank value means no copy.
        return SpUtil.getString(keyConfigCacheInCore, "").run {
            if (isBlank()) null else SdkConfigData.createFromJSONString(this)
        }.let {
            Logs.d(TAG, "loadConfigCacheFromSp() returns $it")
            it
        }
    }

    @Suppress("KotlinConstantConditions")
    private fun notifyCloudLoadedOrChanged(messageMatched: Boolean) {
        // Cloud callbacks are moved onto coreHandler, so the forced rebuild and the settings write
        // run there rather than on the notifier's thread.
        coreHandler.post {
            runCatching {
                saveCloudInfo(UTraceManagerApp.getInstance(), cloudHLogInfo)
            }
            // Always forced, so the switches are re-read even if the cached config has not
            // expired.
            val diverse = synchronized(lockSdkConfigData) { checkAndUpdateSdkConfigWhenNecessary(true) }
            val cloudTestSwitch = UTraceDevelopFactory.developer.cloudTestSwitch

            Logs.d(
                TAG,
                "notifyCloudLoadedOrChanged() diverse=$diverse cloud=$messageMatched access=$markSdkConfigDataAccess ,devSwitch = $cloudTestSwitch"
            )
            // A notification needs a change, or the developer test switch, plus a matching cloud
            // message or a read since the last one. For example, diverse=true with
            // messageMatched=false and no read since then sends nothing.
            if (diverse || cloudTestSwitch) {
                if (messageMatched || markSdkConfigDataAccess) {
                    invokeNotifyChange()
                }
            }
        }
    }

    /**
     * Publishes the log settings under a secure-settings key; any failure, including a null
     * context, is logged or skipped without throwing.
     */
    private fun saveCloudInfo(context: Context?, data: String) {
        runCatching {
            context?.run {
                Logs.i(TAG, "saveCloudInfo data=$data")
                Settings.Secure.putString(
                    contentResolver,
                    KEY_HLOG_CLOUD_CONFIG, data
                )
            }
        }.onFailure {
            Logs.e(TAG, "saveCloudStatus fail result=$it")
        }
    }

    private fun saveConfigCacheToSp(data: SdkConfigData): Unit {
        Logs.d(TAG, "saveConfigCacheToSp() data=$data")
        return SpUtil.putString(keyConfigCacheInCore, data.toJSONString())
    }

    /**
     * Separate keys keep the developing and normal caches from overwriting each other.
     */
    private val keyConfigCacheInCore: String
        get() = if (debugOrDeveloping) {
            "key_sdk_config_data_cache_incore_developing"
        } else {
            "key_sdk_config_data_cache_incore"
        }

    /**
     * The table operations are inert; all data travels through call().
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    @Suppress("KotlinConstantConditions")
    override fun onCreate(): Boolean {
        Logs.i(TAG, "onCreate() context=${context} applicationContext=${context?.applicationContext}")

        // The app context and lifecycle are set up before the cache is touched, because later
        // steps go through them.
        context?.let { UTraceManagerApp.setContext(it) }
        UTraceCoreLifecycle.onProviderCreate()

        loadConfigCacheFromSp()?.let {
            sdkConfigData = it
        }
        // The supplier and cloud callbacks are registered only after the saved config is restored,
        // so they never see the placeholder when a saved copy exists.
        UTraceProvider.sdkConfigDataSupplier = Supplier { supplySdkConfigAsBundle() }
        CloudPropertiesManager.setNotifyLoadedOrReceived(this::notifyCloudLoadedOrChanged)
        FunctionsWL.notifyLoadedOrReceived = this::notifyCloudLoadedOrChanged
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    /**
     * Gives the same filtered config as query_sdk_config, except nextExpireTime is reset to the
     * default expireTime(). It also marks the config as read, so a later change gets pushed.
     */
    private fun supplySdkConfigAsBundle(): Bundle = Bundle().apply {
        putString(KEY_CLOUD_ENV, UTraceDevelopFactory.developer.cloudEnv.name)
        putBoolean("is_valid", isUserUnlocked())
        synchronized(lockSdkConfigData) {
            checkAndUpdateSdkConfigWhenNecessary()
            sdkConfigData.copy(
                nextExpireTime = SdkConfigData.expireTime()
            ).excludeNonKeyApps().also {
                it.writeToBundle(this)
            }
            markSdkConfigDataAccess = true
        }
    }

    @Suppress("KotlinConstantConditions")
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        Logs.d(TAG, "UTraceProvider call method=$method")
        UTraceDevelopFactory.developer.execSimulation(IUTraceDeveloper.Scenario.UTraceProviderCall)
        return Bundle().apply {
            runCatching {
                UTraceDevelopFactory.developer.execSimulation(IUTraceDeveloper.Scenario.UTraceProviderCallInside)
                putString(KEY_CLOUD_ENV, UTraceDevelopFactory.developer.cloudEnv.name)
                putBoolean("is_valid", isUserUnlocked())
                when (method) {
                    "is_enabled" -> {
                        // Uses SwitchUtils without forceCheck, unlike the forced rebuild path.
                        putBoolean("is_enabled", SwitchUtils.isEnabled(context))
                    }

                    "force_get_cloud_config" -> {
                        Logs.i(
                            TAG, "call() method=$method 收到请求云控配置"
                        )
                        // Only asks the lifecycle to load the cloud config; the result arrives
                        // later through notifyCloudLoadedOrChanged.
                        UTraceCoreLifecycle.loadConfigByCloud()
                        putBoolean("force_get_cloud_config", true)
                    }

                    "get_log_config" -> {
                        val logStatus = SwitchUtils.isLogEnabled()
                        val (hLogEnable, hLogEnableV2) = logStatus
                        val logExpireDays = CloudPropertiesManager.logExpireDays
                        val logExpireDaysV2 = CloudPropertiesManager.logExpireDaysV2
                        val maxLogFilesMB = CloudPropertiesManager.maxLogFilesMB
                        val maxLogFileSizeMB = CloudPropertiesManager.maxLogFileSizeMB
                        val hLogConfigEnv = if (UTraceDevelopFactory.developer.isDeveloping()) 0 else 1
                        putBoolean("log_enabled", hLogEnable)
                        putBoolean("log_enabled_v2", hLogEnableV2)
                        putInt("log_expire_days", logExpireDays)
                        putInt("log_expire_days_v2", logExpireDaysV2)
                        putInt("max_log_files_mb", maxLogFilesMB)
                        putInt("max_log_file_size_mb", maxLogFileSizeMB)
                        putInt("HLOG_CONFIG_ENV", hLogConfigEnv)

                        Logs.i(TAG, "call() method=$method bundle=$this calling=${callingDesc}")
                        if (extras != null) {
                            val moduleId = extras.getString("module")
                            val size = extras.getLong("size")
                        }
                    }

                    "query_sdk_config" -> synchronized(lockSdkConfigData) {
                        val diverse = checkAndUpdateSdkConfigWhenNecessary()
                        sdkConfigData.excludeNonKeyApps().writeToBundle(this)
                        Logs.i(
                            TAG, "call() method=$method diverse=$diverse bundle=$this calling=${callingDesc}"
                        )
                        markSdkConfigDataAccess = true
                    }
                }
            }.onFailure {
                Logs.w(TAG, "call($method): message=${it.message}", it)
                putBoolean("is_valid", false)
            }
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
