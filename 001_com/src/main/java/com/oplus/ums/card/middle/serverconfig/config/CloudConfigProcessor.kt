/*
 * Keeps the persisted server config store in step with the cloud proxy's cached config.
 * Registering as the proxy's secondary listener sends each change into onConfigChanged. That
 * method flattens the cached config into serviceKey$itemKey entries, diffs them against the stored
 * map, writes the difference and reports the changed keys to listener. On startup, an IO coroutine
 * runs the same sync once if the store is empty.
 */
package com.oplus.ums.card.middle.serverconfig.config

import android.text.TextUtils
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.FeatureConfigStore
import com.oplus.ums.card.middle.serverconfig.ServerConfigStore
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CloudConfigProcessor : CardCloudConfigProxy.ConfigChangeListener, KoinComponent {

    private val cloudProxy: CardCloudConfigProxy by inject()
    private val configStore by inject<ServerConfigStore>()
    /**
     * While this is null, diffs are still written to the store but no keys are reported.
     */
    var listener: ConfigUpdateObserver? = null

    init {
        cloudProxy.secondaryListener = this
        CardLogger.debugLazy(TAG) { "init" }

        CoroutineScopes.getIoScope().launch {
            if (configStore.allConfigs.isEmpty()) {
                CardLogger.debug(TAG, "check load cloud configs")
                onConfigChanged()
            }
        }
    }

    /**
     * Synchronized so the startup coroutine and proxy callbacks cannot interleave the read, diff
     * and write steps.
     */
    @Synchronized
    override fun onConfigChanged() {
        CardLogger.debug(TAG, "onCloudConfigChanged")
        val currentMap = configStore.allConfigs
        val newConfigs = flattenConfigs()
        val changes = diffConfigs(newConfigs, currentMap)
        CardLogger.debug(TAG, "onCloudConfigChanged, changes: $changes")
        if (changes.isNotEmpty()) {
            listener?.onConfigChanged(changes)
        }
    }

    // Writes changed entries to the store, removes stale ones and returns the changed keys
    fun diffConfigs(
        newConfigs: LinkedHashMap<String, String>,
        oldConfigs: MutableMap<String, String>
    ): List<String> {
        val configInfo = configStore.configInfo
        val editor = configInfo?.editor
        // The result starts with every old key and drops those whose values are unchanged. For
        // example, old {a=1,b=2} and new {a=1,c=3} give [b, c], and b is deleted from storage.
        val results = oldConfigs.keys.toMutableSet()
        newConfigs.forEach { (key, v) ->
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v)) {
                // Removing matched keys from oldConfigs leaves only the stale ones for the
                // deletion pass, so the passed map is changed in place.
                val value = oldConfigs.remove(key)
                if (!TextUtils.equals(value, v)) {
                    editor?.putString(FeatureConfigStore.prefixKey(key), v)
                    if (key !in results) {
                        results.add(key)
                    }
                } else {
                    results.remove(key)
                }
            } else {
                // A skipped entry's old key stays in oldConfigs, so its stored value is deleted
                // and the key is reported as changed.
                CardLogger.debug(TAG, "warning key: $key, value: $v(replace item failed)")
            }
        }
        // With no editor, nothing is persisted, but the changed keys are still returned.
        editor?.run {
            oldConfigs.keys.forEach {
                remove(FeatureConfigStore.prefixKey(it))
            }
            commit()
        }
        return results.toList()
    }

    fun flattenConfigs(): LinkedHashMap<String, String> {
        val serverConfig = cloudProxy.cachedConfig?.serverConfig
        val newConfigs = linkedMapOf<String, String>()
        // For example, service "weather" with item "ttl" becomes the key "weather$ttl".
        serverConfig?.forEach { (serviceKey, itemMap) ->
            itemMap.forEach { (itemKey, itemValue) ->
                newConfigs.put(String.format("%s$%s", serviceKey, itemKey), itemValue)
            }
        }
        // If serialization returns null, the value is empty, and diffConfigs then treats the entry
        // as removed.
        cloudProxy.cachedConfig?.packagesPermission?.let {
            newConfigs.put(
                String.format("%s$%s", "cardReqConfig", "packagesPermission"),
                JsonUtils.toJsonString(it) ?: ""
            )
        }
        cloudProxy.cachedConfig?.cardSubscriptionExtra?.let {
            newConfigs.put(
                String.format("%s$%s", "cardReqConfig", "cardSubscriptionExtra"),
                JsonUtils.toJsonString(it) ?: ""
            )
        }
        return newConfigs
    }

    companion object {
        private const val TAG = "CloudConfigProcessor"
    }

}
