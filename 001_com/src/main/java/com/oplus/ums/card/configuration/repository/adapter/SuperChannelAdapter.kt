/*
 * Keeps the super channel server ids from the cloud config proxy's cached config in serverIdSet,
 * and becomes the proxy's primary listener on first access. Init loads the ids on an IO coroutine
 * if the set is still empty. Later updates come through onConfigChanged, which replaces the set
 * only when the ids differ and saves non-empty sets as a comma-joined string.
 */
package com.oplus.ums.card.configuration.repository.adapter

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.config.CardCloudConfigProxy
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 监听远程超级通道，拉取id集合
 */
internal object SuperChannelAdapter : CardCloudConfigProxy.ConfigChangeListener, KoinComponent {
    val serverIdSet by lazy { mutableSetOf<String>() }
    val cloudConfigProxy by inject<CardCloudConfigProxy>()

    init {
        cloudConfigProxy.primaryListener = this
        CardLogger.debugLazy("SuperChannelAdapter") { "init" }
        CoroutineScopes.getIoScope().launch {
            if (serverIdSet.isEmpty()) {
                onConfigChanged()
            }
        }
    }

    /**
     * Synchronized so the init coroutine and listener callbacks cannot clear and refill the set at
     * the same time.
     */
    @Synchronized
    override fun onConfigChanged() {
        val ids = (cloudConfigProxy.cachedConfig?.superChannelServerIdList ?: ArrayList())
        val newIds = ids.toSet()
        val orignIds = serverIdSet.toSet()
        if (newIds != orignIds) {
            CardLogger.debugLazy("SuperChannelAdapter", onCacheMiss = { "newId: $newIds" })
            serverIdSet.clear()
            serverIdSet.addAll(newIds)
            // An empty new set clears the in-memory ids but leaves the stored preference
            // unchanged.
            if (newIds.isNotEmpty()) {
                val newIdsStr = newIds.joinToString(",")
                CardPreferences.putString(
                    "support_super_channel_services",
                    newIdsStr
                )
            }
        } else {
            CardLogger.debugLazy("SuperChannelAdapter") { "the same id set" }
        }
    }
}
