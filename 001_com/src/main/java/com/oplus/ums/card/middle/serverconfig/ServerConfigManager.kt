/*
 * Reads server config values from a ServerConfigStore under keys formed as groupId$key, and passes
 * change notifications from CloudConfigProcessor on to registered listeners. Construction
 * registers this manager as the processor's listener. Each change first fires and clears a
 * one-shot ready callback, then sends a copy of the changed names to every listener on the IO
 * scope.
 */
package com.oplus.ums.card.middle.serverconfig

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.config.CloudConfigProcessor
import com.oplus.ums.card.middle.serverconfig.config.ConfigUpdateObserver
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ServerConfigManager : ConfigUpdateObserver, KoinComponent {

    /**
     * One-shot callback: it runs on the next change notification and is then reset to null.
     */
    var pendingRefresh: ConfigReadyListener? = null

    private val listeners = mutableListOf<ConfigChangeListener>()

    private val processor by inject<CloudConfigProcessor>()

    /**
     * 获得不同配置的存储器
     */
    private val store by inject<ServerConfigStore>()

    init {
        // Touching processor here resolves it at construction, so Koin must be able to supply
        // CloudConfigProcessor before this manager is built.
        processor.listener = this
    }

    override fun onConfigChanged(changedConfigs: List<String>) {
        CardLogger.debugLazy(TAG) { changedConfigs }
        pendingRefresh?.apply {
            onReady()
            pendingRefresh = null
        }
        val configsCopy = changedConfigs.toList()
        // The list is copied under the lock, so a registration during dispatch cannot change the
        // list being iterated. Each listener then runs in its own coroutine, with no order between
        // listeners.
        val listenerCopy = synchronized(listeners) { listeners.toList() }
        listenerCopy.forEach {
            CoroutineScopes.getIoScope().launch {
                it.onConfigsChanged(configsCopy)
            }
        }
    }

    fun getBooleanConfigValue(groupId: String, key: String): Boolean {
        // Only the presence of the key is checked; for example, group common with key x becomes
        // common$x, and its value is never read.
        return store.hasKey(String.format("%s\$%s", groupId, key))
    }

    fun getStringConfigValue(groupId: String, key: String, defValue: String = ""): String {
        return store.readString(String.format("%s\$%s", groupId, key), defValue)
    }

    fun registerListener(listener: ConfigChangeListener) {
        synchronized(listeners) {
            // Duplicate registrations are ignored, judged by the listener's equals.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun getIntConfigValue(defValue: Int, groupId: String, key: String): Int {
        // readInt takes the default first and the composed key second, the reverse of readString.
        return store.readInt(defValue, String.format("%s\$%s", groupId, key))
    }

    companion object {
        private const val TAG = "ServerConfigManager"
    }
}
