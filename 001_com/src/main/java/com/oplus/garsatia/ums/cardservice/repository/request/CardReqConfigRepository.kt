/*
 * Answers whether a package may make card requests, using two maps read from the cardReqConfig
 * module of server config: the set of subscribed request types for each package, and a binary
 * permission string for each package. Both checks load their map on first use. If the whitelist
 * map is still missing, the check starts a single request on the cache dispatcher and blocks for
 * up to five seconds on a latch that the ready callback releases. The update methods re-read each
 * map in a background coroutine through the closure classes. The constructor registers a
 * CardReqConfigListener that holds this repository with the config provider.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.ConfigReadyListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigManager
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.card.middle.utils.JsonUtils.jsonToMapBean
import com.oplus.pantanal.ums.cardservice.repository.request.CardReqConfigListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardReqConfigRepository : CardReqPermissionChecker, KoinComponent {
    /**
     * Maps a package name to a binary permission string. Null means the map is not loaded yet or
     * the key was missing from server config.
     */
    @JvmField
    var packagesPermissionConfig: Map<String, String>? = null
    /**
     * Maps a package name to the request types it subscribes to, as decimal strings. The entry
     * ALL_TYPE stands for every type.
     */
    @JvmField
    var cardSubscriptionConfig: Map<String, Set<String>>? = null

    private val serverConfig: Lazy<ServerConfigProvider> = inject()

    /**
     * Only the first caller to find the whitelist missing wins this flag. Nothing clears it, so a
     * request is launched at most once.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * The count is one, so the first onReady releases every waiter, and any later await returns at
     * once.
     */
    private val dataLatch: CountDownLatch = CountDownLatch(1)

    init {
        serverConfig.value.registerListener(CardReqConfigListener(this))
    }

    override fun isReqTypeSubscribed(type: Int, packageName: String): Boolean {
        // A null result from the load leaves the field null, so the next call reads server config
        // again.
        if (cardSubscriptionConfig == null) {
            DebugLog.debug(TAG, "cardSubscriptionConfig == null,getCardSubscriptionConfig")
            cardSubscriptionConfig = getCardSubscriptionConfig()
        }
        DebugLog.debug(
            TAG,
            "checkReqTypeValid,packageName=$packageName,type=$type,cardSubscriptionConfig=${cardSubscriptionConfig}",
        )
        val typeSet = cardSubscriptionConfig?.get(packageName)
        DebugLog.debug(TAG, "checkReqTypeValid,typeSet=$typeSet")
        // A package with no entry gives a null typeSet, skips this block and is denied. For
        // example, with {"3"}, type 3 passes and type 4 fails. With {"-10001"}, every type passes.
        typeSet?.apply {
            val isContainsAllType = contains(ALL_TYPE)
            val isContainsType = contains(type.toString())

            DebugLog.debug(
                TAG,
                "checkReqTypeValid,isContainsAllType:$isContainsAllType," +
                    "isContainsType:$isContainsType",
            )
            return isContainsAllType || isContainsType
        }

        return false
    }

    override fun isInWhiteName(type: Int, packageName: String): Boolean {
        var result = false
        if (packagesPermissionConfig == null) {
            DebugLog.debug(TAG, "isInWhiteName,getPackagesPermissionConfig")
            packagesPermissionConfig = getPackagesPermissionConfig()

            if (packagesPermissionConfig == null) {
                DebugLog.debug(TAG, "isInWhiteName,requestServerConfig")
                if (requesting.compareAndSet(false, true)) {
                    CoroutineScope(CardDispatchers.getCacheDispatcher()).launch {
                        requestServerConfig()
                    }
                    // This blocks the calling thread, not a coroutine. On timeout it continues
                    // with whatever the map holds, possibly still null, which denies the package.
                    dataLatch.await(5, TimeUnit.SECONDS)
                }
            }
        }
        val permission: String? = packagesPermissionConfig?.get(packageName)
        // only type 0 is checked, against the lowest bit of the binary permission string
        if (permission != null && type == 0) {
            // For example, "101" parses to 5 and 5 and 1 is 1, so the package is allowed, while
            // "110" gives 0. A string with characters other than 0 and 1 makes toLong(2) throw
            // NumberFormatException out of this method.
            result = (permission.toLong(2) and 1L) == 1L
            DebugLog.debug(TAG, "isInWhiteName,permission result:$result")
        }
        return result
    }

    /**
     * 从服务端配置中获取卡片订阅配置
     */
    fun getCardSubscriptionConfig(): Map<String, Set<String>>? {
        val cardSubscriptionValue =
            serverConfig.value.getString(MODULE, KEY_CARD_SUBSCRIPTION_EXTRA)
        DebugLog.debug(
            TAG,
            "getCardSubscriptionConfig,cardSubscriptionValue: $cardSubscriptionValue",
        )

        // Null when the key is absent, which makes isReqTypeSubscribed deny and retry the load on its next
        // call.
        return JsonUtils.jsonToMap(cardSubscriptionValue)
    }

    /**
     * 从服务端配置中获取应用白名单
     */
    fun getPackagesPermissionConfig(): Map<String, String>? {
        val packagesPermissionValue =
            serverConfig.value.getString(MODULE, KEY_PACKAGES_PERMISSION)
        DebugLog.debug(
            TAG,
            "getPackagesPermissionConfig,packagesPermissionValue:$packagesPermissionValue",
        )
        // A null stored value gives null directly, without parsing.
        return packagesPermissionValue?.jsonToMapBean()
    }

    /**
     * 服务端配置变化后重新读取应用白名单
     */
    fun updatePackagesPermissionConfig() {
        CoroutineScope(CardDispatchers.getCacheDispatcher()).launch(block = CardReqConfigRepositoryUpdatePackagesPermissionConfigClosure(this))
    }

    /**
     * 服务端配置变化后重新读取卡片订阅配置
     */
    fun updateCardSubscriptionConfig() {
        CoroutineScope(CardDispatchers.getCacheDispatcher()).launch(block = CardReqConfigRepositoryUpdateCardSubscriptionConfigClosure(this))
    }

    /**
     * 向服务端配置管理注册数据返回回调
     */
    private suspend fun requestServerConfig() {
        // It does not fetch anything itself. It stores a ConfigReadyListener as the manager's
        // pendingRefresh. When onReady runs, it reloads the whitelist and then counts down the
        // latch, so a waiting isInWhiteName sees the new map.
        inject<ServerConfigManager>().value?.apply {
            pendingRefresh = object : ConfigReadyListener {
                override fun onReady() {
                    DebugLog.debug(TAG, "data come back")
                    packagesPermissionConfig = getPackagesPermissionConfig()
                    dataLatch.countDown()
                }
            }
            CardLogger.debug("ServerConfigManager", "requestServerConfig")
        }
    }

    private companion object {
        const val TAG = "CardReqConfigRepository"
        const val ALL_TYPE = "-10001"
        const val MODULE = "cardReqConfig"
        const val KEY_CARD_SUBSCRIPTION_EXTRA = "cardSubscriptionExtra"
        const val KEY_PACKAGES_PERMISSION = "packagesPermission"
    }
}
