/*
 * Keeps a versioned list of service ids that support multiple instances, fed from three JSON
 * sources: shared preferences, a bundled asset file and cloud pushes. init starts one coroutine
 * for each local source and registers a listener that starts another coroutine for each cloud
 * push. Every path ends in updateConfig, which runs one update at a time under a mutex. It applies
 * a payload only when its version is higher than the stored one, so the newest version wins
 * whatever order the coroutines finish in.
 */
package com.garsatia.server.decision.updater

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.ums.common.utils.JsonUtils2 as JsonUtils
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.server.common.utils.AssetUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.TraceUtils
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import app.prefs.SharedPrefs.getString
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object SupportedMultiInstanceUpdater {
    private const val TAG = "SupportedMultiInstanceUpdater"
    private const val SP_KEY_CONFIG = "supported_multi_instance_service"
    private const val ASSET_CONFIG_FILE = "supported_multi_instance.json"

    // 版本号
    @JvmField
    val version: Lazy<AtomicLong> = lazy { AtomicLong() }

    /**
     * The list is emptied and refilled in place, never reassigned, so the reference returned by
     * getSupportedServiceIds sees every later update; copy-on-write lets readers iterate while it
     * is rewritten.
     */
    private val supportedServiceIds by lazy { CopyOnWriteArrayList<String>() }

    @JvmName("getSupportedServiceIdList")
    fun getSupportedServiceIds(): CopyOnWriteArrayList<String> {
        return supportedServiceIds
    }

    private val updateMutex by lazy { Mutex() }

    // 更新支持多实例的服务列表
    suspend fun updateConfig(json: String?) {
        // withLock is inline, so the early returns below leave updateConfig directly and the lock
        // is still released.
        updateMutex.withLock {
            try {
                if (json.isNullOrEmpty()) {
                    LogUtils.warn(TAG, "[updateConfig] json is null or empty.")
                    return
                }

                val jsonObject = JSONObject(json)
                val tmpVersion = jsonObject.optLong("version")
                LogUtils.debug(TAG) { "[updateConfig] version: $tmpVersion" }

                // The version starts at 0 and optLong gives 0 when the key is absent, so a payload
                // without a version is never applied; with 3 stored, an incoming 3 is ignored and
                // 4 is accepted.
                if (tmpVersion <= version.value.get()) {
                    return
                }

                // 更新版本号
                version.value.set(tmpVersion)

                // 更新支持多实例的服务列表
                supportedServiceIds.clear()
                // If the supportedService array is absent, the list stays empty after the clear
                // even though the version has already advanced.
                val jsonArray = jsonObject.optJSONArray("supportedService")
                jsonArray?.let {
                    for (i in 0 until jsonArray.length()) {
                        supportedServiceIds.add(jsonArray.getString(i))
                    }
                }

                // Test builds append ids stored in prefs as a JSON string array after the config
                // ids, without removing duplicates.
                if (EnvSwitchConfig.isTestEnv()) {
                    val debugServiceIds =
                        getString("debug_multi_instance_service_ids") ?: ""
                    val debugServiceIdList = strToList(debugServiceIds)
                    debugServiceIdList?.let {
                        supportedServiceIds.addAll(debugServiceIdList)
                    }
                }

                LogUtils.debug(TAG) { "[updateConfig] supportedServiceIds: $supportedServiceIds" }
            } catch (e: Throwable) {
                // Parse failures end here and are only logged; nothing retries.
                LogUtils.error(TAG, "[updateConfig] checkUpdate error:" + e.message)
            }
        }
    }

    fun init() {
        TraceUtils.begin("SG:SupportedMultiInstanceUpdater.init")

        checkSpUpdate()
        checkAssetUpdate()

        val multiInstanceListener =
            object : DataConfigListUpdater.MultiInstanceListener {
                override fun onServicesChanged(data: String) {
                    checkCloudUpdate(data)
                }
            }

        // Cloud pushes reach this object only after this assignment, and each push then gets its
        // own coroutine through checkCloudUpdate.
        DataConfigListUpdater.multiInstanceListener = multiInstanceListener
        TraceUtils.end()
    }

    private fun checkSpUpdate() {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            updateConfig(getString(SP_KEY_CONFIG))
        }
    }

    private fun checkAssetUpdate() {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            updateConfig(AssetUtils.readAssetFile(ASSET_CONFIG_FILE))
        }
    }

    private fun checkCloudUpdate(data: String) {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            updateConfig(data)
        }
    }

    /**
     * Parses the string as a list of strings through a Gson TypeToken; the result may be null,
     * which updateConfig skips.
     */
    public fun strToList(string: String): java.util.ArrayList<String>?{
        val typeToken = object : TypeToken<java.util.ArrayList<String>>() {}.type
        val list = JsonUtils.fromJson<java.util.ArrayList<String>>(string, typeToken)
        UmsLogger.info(TAG, "strToList, list: $list")
        return list
    }
}
