/*
 * Receives the "common_config" rows, stores each value in shared preferences, and gives three
 * named keys special handling. The card config must parse as JSON and triggers a content-change
 * notice. The multi-instance list goes to its listener. The unified-invocation flag is stored
 * under a key with a debug or release suffix. After the loop, the whole list is published on a
 * state flow from a scheduled executor. The two listeners are plain nullable fields, so a listener
 * set after an update sees only later updates.
 */
package com.garsatia.server.lifemanager.cloudconfig

import android.net.Uri
import android.text.TextUtils
import app.prefs.SharedPrefs
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import context.AppContextHolder
import org.json.JSONObject

object DataConfigListUpdater : CloudConfigCallback {
    val dataFlow = MutableStateFlow<List<ConfigData>>(emptyList())

    var multiInstanceListener: MultiInstanceListener? = null
    var unifiedInvocationListener: UnifiedInvocationListener? = null

    override fun getFileName(): String {
        return "common_config"
    }

    override fun onConfigUpdated(list: List<ConfigData>) {
        LogUtils.info("DataConfigListUpdater", "onListUpdated: $list")
        for (item in list) {
            if (item.name == "card_cloud_config") {
                // An empty or non-JSON card config is skipped entirely: it is neither stored nor
                // notified, so the previously stored value stays.
                if (TextUtils.isEmpty(item.value) || Result.runCatching {
                        JSONObject(item.value)
                    }.onFailure {
                        LogUtils.error("beanToParamListJson Failure:${it.message}")
                    }.isFailure) {
                    continue
                }

                SharedPrefs.putString(item.name, item.value)
                // notify card cloud config change
                val contentResolver = AppContextHolder.getCtx().contentResolver
                contentResolver?.apply {
                    LogUtils.info("DataConfigListUpdater", "notifyCardCloudConfigChanged")
                    val uri = Uri.Builder()
                        .scheme("content")
                        .authority("com.oplus.garsatia.ums.statictis")
                        .path("card_cloud_config_changed")
                        .build()
                    notifyChange(uri, null)
                }
            } else if (item.name == "supported_multi_instance_service") {
                // The listener hears of the value before it is stored, the reverse of the
                // unified-invocation order below.
                multiInstanceListener?.onServicesChanged(item.value)
                SharedPrefs.putString(item.name, item.value)
            } else if (item.name == "support_unified_service_invocation") {
                // For example, a debug build stores under
                // "support_unified_service_invocationtest".
                val sharePreferenceName = item.name +
                    if (AppContextHolder.getAppConfig().debug) {
                        "test"
                    } else {
                        "release"
                    }
                SharedPrefs.putString(sharePreferenceName, item.value)
                unifiedInvocationListener?.onConfigChanged(item.value)
            } else {
                SharedPrefs.putString(item.name, item.value)
            }
        }

        // Flow subscribers get the whole list, including skipped rows, and only after every
        // preference write above.
        CoroutineScope(ExecutorProvider.getScheduledExecutor()).launch {
            dataFlow.value = list
        }
    }

    override fun clearConfig() {
    }

    interface MultiInstanceListener{
        fun onServicesChanged(value:String)
    }

    interface UnifiedInvocationListener{
        fun onConfigChanged(value: String)
    }
}
