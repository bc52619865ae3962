/*
 * Looks up card configuration lists by service ID from three sources in order: a CardConfigsData
 * snapshot, an in-memory per-service cache, and an IPC query through the SDK client's content
 * manager. The single-ID lookup tries those sources in turn. The batch lookup first resolves every
 * ID without IPC. It then sends only the IDs still missing through a retry loop, which fills the
 * caller's result map and the cache at the same time. Two helpers decide whether to retry and
 * wait: one after an incomplete result, one after an exception. A process-wide singleton keeps one
 * cache for all callers.
 */
package com.garsatia.teltavel.pantasdk

import android.annotation.SuppressLint
import android.content.Context
import kotlinx.coroutines.delay
import app.log.AppLogger
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardConfigsData
import java.util.concurrent.ConcurrentHashMap

/**
 * 卡片配置数据管理器
 */
class CardConfigDataManager private constructor(private val context: Context) {

    /**
     * 卡片配置数据管理
     */
    @Volatile
    internal var cardConfigsData: CardConfigsData? = null

    companion object {
        private const val LogTag = "CardConfigDataManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CardConfigDataManager? = null

        /**
         * The first read takes no lock. The second read under the lock makes sure only one
         * instance is built. Passing the application context means no Activity is held in the
         * static field.
         */
        fun getInstance(context: Context): CardConfigDataManager {
            return instance
                ?: synchronized(this) {
                instance
                    ?: CardConfigDataManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val callbacks = ConcurrentHashMap<CardConfigCallback, Map<String, Any>>()
    /**
     * Filled only by cacheApiResults from the retry loop, whose results drop empty lists, so every
     * stored list is non-empty.
     */
    private val cardConfigCache = ConcurrentHashMap<String, List<CardConfigInfo>>()
    
    /**
     * 查询API返回结果并执行缓存逻辑
     */
    private fun cacheApiResults(
        resultMap: MutableMap<String, List<CardConfigInfo>>,
        apiResult: Map<String, List<CardConfigInfo>>?
    ) {
        // A null result (no client or no content manager) leaves both maps untouched. Otherwise
        // each entry overwrites any earlier list for the same service ID in both maps.
        apiResult?.let { result ->
            resultMap.putAll(result)
            result.forEach { (serviceId, configList) ->
                cardConfigCache[serviceId] = configList
                val detail = configList.joinToString(",") { "[${it.serviceId}|${it.type}|${it.name}]" }
                AppLogger.i(LogTag, "[processApiQueryResult] Cached service ID $serviceId card config, card config count: ${configList.size},detail=$detail")
            }
        }
    }

    private suspend fun handleRetryException(
        enableRetrySync: Boolean,
        attempt: Int,
        maxRetries: Int,
        retryDelay: Long,
        e: Exception
    ): Boolean {
        // 记录异常日志
        AppLogger.e(
            LogTag,
            "[handleRetryException] Failed to query API on attempt ${attempt + 1}: ${e.message}"
        )

        // attempt is zero-based, so with maxRetries 10 the check stops at attempt 9. That last
        // attempt ends the loop without waiting.
        if (!enableRetrySync || attempt >= maxRetries - 1) {
            return false
        }

        AppLogger.w(
            LogTag,
            "[handleRetryException] Retry attempt ${attempt + 1}/$maxRetries after exception, waiting ${retryDelay}ms before next retry"
        )

        delay(retryDelay)
        return true
    }

    /**
     * Uses the same stop rule as handleRetryException. It is reached when a query succeeded but
     * some IDs are still missing.
     */
    private suspend fun handleRetryLogic(
        enableRetrySync: Boolean,
        attempt: Int,
        maxRetries: Int,
        missingServiceIds: List<String>,
        retryDelay: Long
    ): Boolean {
        // 决策1：判断是否需要重试
        if (!enableRetrySync || attempt >= maxRetries - 1) {
            return false
        }

        // 记录重试间隔日志
        AppLogger.w(
            LogTag,
            "[handleRetryLogic] Retry attempt ${attempt + 1}/$maxRetries, missing service IDs: $missingServiceIds, waiting ${retryDelay}ms before next retry"
        )

        // 延迟后进行下一次重试
        delay(retryDelay)
        return true
    }

    private suspend fun queryFromIpcApiWithRetry(
        serviceIds: ArrayList<String>,
        resultMap: LinkedHashMap<String, List<CardConfigInfo>>,
        enableRetrySync: Boolean,
        maxRetries: Int = 10,
        retryDelay: Long = 500L
    ) {
        var attempt = 0
        // Every requested ID starts as missing. Later attempts query only the IDs left unresolved.
        var missingServiceIds = serviceIds.toMutableList()
        // 是否继续重试
        var shouldRetry = true

        // With enableRetrySync false, exactly one attempt runs whatever maxRetries is.
        while (missingServiceIds.isNotEmpty() && attempt < maxRetries && shouldRetry) {
            // Each attempt makes one IPC call per missing ID. IDs that come back with empty lists
            // are filtered out, so they stay missing. For example, with serviceIds [a, b], attempt
            // 0 finds only a, so missing becomes [b]. The loop then waits 500 ms and attempt 1
            // queries b alone.
            try {
                // 执行IPC API查询
                val ipcResult =
                    GarsatiaSdkManager.getInstance(context).garsatiaClient
                        ?.getContentManager(context)?.let { manager ->
                            missingServiceIds.associateWith { manager.getCardConfigsByServiceId(it).orEmpty() }
                                .filterValues { it.isNotEmpty() }
                        }

                // 缓存API返回结果
                cacheApiResults(resultMap, ipcResult)

                // 重新计算缺失的服务ID
                missingServiceIds = serviceIds.filter { !resultMap.containsKey(it) }.toMutableList()

                // 记录重试日志
                shouldRetry = if (missingServiceIds.isEmpty()) {
                    AppLogger.i(
                        LogTag,
                        "[queryFromIpcApiWithRetry] All service IDs found after ${attempt + 1} attempts"
                    )
                    false
                } else {
                    handleRetryLogic(enableRetrySync, attempt, maxRetries, missingServiceIds, retryDelay)
                }
                attempt++
            } catch (e: Exception) {
                shouldRetry = handleRetryException(enableRetrySync, attempt, maxRetries, retryDelay, e)
                // Exceptions increment attempt as well, so failed calls count toward maxRetries.
                attempt++
            }
        }

        // 记录重试完成状态
        logRetryCompletionStatus(missingServiceIds, maxRetries)
    }

    private fun logRetryCompletionStatus(missingServiceIds: List<String>, maxRetries: Int) {
        if (missingServiceIds.isNotEmpty()) {
            AppLogger.w(
                LogTag,
                "[logRetryCompletionStatus] Retry completed after $maxRetries attempts, still missing ${missingServiceIds.size} service IDs: $missingServiceIds"
            )
        } else {
            AppLogger.i(
                LogTag,
                "[logRetryCompletionStatus] Retry completed successfully"
            )
        }
    }

    /**
     * Checks the snapshot, then the cache, then IPC if enableIpcQuery is set. A result found
     * through IPC here is returned without being stored in the cache. If nothing is found, the
     * return value is whatever the cache held: null for an unknown ID.
     */
    fun queryCardConfigByServiceId(
        serviceId: String,
        enableIpcQuery: Boolean
    ): List<CardConfigInfo>? {
        // Matching snapshot entries are filtered from the full list on every call. An empty match
        // falls through to the cache.
        val cachedConfigList = cardConfigsData?.cardConfigList?.filter {
            it.serviceId == serviceId
        }
        if (!cachedConfigList.isNullOrEmpty()) {
            AppLogger.d(
                LogTag,
                "[queryCardConfigByServiceId] Found service ID $serviceId card config from cardConfigsData"
            )
            return cachedConfigList
        }

        val cachedConfig = cardConfigCache[serviceId]

        if (cachedConfig.isNullOrEmpty()) {
            if (enableIpcQuery) {
                val ipcResult =
                    GarsatiaSdkManager.getInstance(context).garsatiaClient
                        ?.getContentManager(context)
                        ?.getCardConfigsByServiceId(serviceId)
                if (ipcResult.isNullOrEmpty()){
                    AppLogger.w(LogTag, "[queryCardConfigByServiceId] IPC query service ID $serviceId not found!")
                } else {
                    return  ipcResult
                }
            } else {
                AppLogger.w(LogTag, "[queryCardConfigByServiceId] Query service ID $serviceId not found in cache, not enableIpcQuery!")
            }
        } else {
            AppLogger.d(LogTag, "[queryCardConfigByServiceId] Found service ID $serviceId card config from cache")

        }
        // Reached on a cache hit, or when every source came up empty.
        return cachedConfig
    }

    /**
     * Returns a map holding only the IDs that were found. Entries found locally come first in the
     * order requested, followed by IDs resolved through IPC.
     */
    suspend fun queryCardConfigByServiceIds(
        serviceIds: List<String>,
        enableRetrySync: Boolean
    ): Map<String, List<CardConfigInfo>> {
        val resultMap = LinkedHashMap<String, List<CardConfigInfo>>()
        val missingServiceIds = arrayListOf<String>()

        // Passing false keeps this pass to the snapshot and cache, so no IPC happens before the
        // retry loop.
        serviceIds.forEach { serviceId ->
            val config = queryCardConfigByServiceId(serviceId, false)
            if (!config.isNullOrEmpty()) {
                resultMap[serviceId] = config
            }
        }

        // If serviceIds has duplicates, the map can be smaller than the list even when every ID
        // was found. That case ends up in the empty-missing branch below.
        if (resultMap.size == serviceIds.size) {
            AppLogger.i(LogTag, "[queryCardConfigByServiceIds] All service ID card configs found from cache, returning directly")
            return resultMap
        }
        serviceIds.forEach { serviceId ->
            if (!resultMap.containsKey(serviceId)) {
                missingServiceIds.add(serviceId)
            }
        }

        if (missingServiceIds.isEmpty()) {
            AppLogger.w(LogTag, "[queryCardConfigByServiceIds],check your code!")
            return resultMap
        }

        AppLogger.i(LogTag, "[queryCardConfigByServiceIds] Service IDs need to query API: $missingServiceIds")
        // resultMap is filled in place by the retry loop. Nothing is returned from that call.
        queryFromIpcApiWithRetry(missingServiceIds, resultMap, enableRetrySync)
        logFinalQueryResult(serviceIds, resultMap)

        return resultMap
    }

    private fun logFinalQueryResult(
        serviceIds: List<String>,
        resultMap: Map<String, List<CardConfigInfo>>
    ) {
        // The IDs still missing are recomputed from the final map, so the log shows only IDs that
        // no source resolved.
        val missingServiceIds = serviceIds.filter { !resultMap.keys.contains(it) }.joinToString(",") { it }
        AppLogger.i(
            LogTag,
            "[logFinalQueryResult] Query completed, total found ${resultMap.size}/${serviceIds.size} service ID card configs," +
                    "missing service IDs: $missingServiceIds" +
                    "resultMap keys: ${resultMap.keys}" +
                    "resultMap keys: $serviceIds"
        )
    }

}
