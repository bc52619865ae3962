/*
 * Adapts ServerConfigProvider onto ServerConfigManager, injected through Koin. Fixed lookups read
 * the common group, and the generic getters forward their arguments directly.
 */
package com.oplus.ums.card.middle.serverconfig

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 提供读取服务器config的方法
 */
class ServerConfigImpl : ServerConfigProvider, KoinComponent {
    private val manager by inject<ServerConfigManager>()
    /**
     * Availability is true whenever this key exists in the store, because the manager checks only
     * for the key and never reads its stored value.
     */
    override fun isAvailable(): Boolean =manager.getBooleanConfigValue("common", "cacheInterceptor.available")

    /**
     * Falls back to the fixed policy string when the store holds no value under
     * common$cardConfigPriorityPolicy.
     */
    override fun getStringValue(): String =manager.getStringConfigValue("common", "cardConfigPriorityPolicy", "28:11,10")

    override fun getString(groupId: String, key: String): String? {
        return manager.getStringConfigValue(groupId, key)
    }

    override fun registerListener(listener: ConfigChangeListener) {
        manager.registerListener(listener)
    }

    override fun getInt(
        defValue: Int,
        groupId: String,
        key: String
    ): Int {
        return manager.getIntConfigValue(defValue, groupId, key)
    }
}
