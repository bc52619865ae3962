/*
 * Caches per-strategy card switch decisions in memory, fills cache misses from a cloud API, and
 * passes card switching mappings to observers through a shared flow. The cache maps each
 * strategyId to an expiry time and a flag. Both fetchCardSwitching and queryCardSwitches write it
 * under cacheMutex, with the expiry set to the current time plus the offset from setLastSyncTime.
 * While that offset is 0, an entry's expiry equals its write time, so later queries treat it as
 * expired.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.DeferredLongLog
import com.oplus.ums.card.common.ThrowableUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class CardSwitchingApiService : CardSwitchingDataSource, KoinComponent {

    private val cloudApi: Lazy<CardSwitchApiService2> = inject()
    /**
     * Validity window in milliseconds that is added to a write time to give an entry's expiry. It
     * starts at 0 and changes only through setLastSyncTime.
     */
    private val timeOffset: Lazy<AtomicLong> = lazy { AtomicLong() }

    /**
     * Maps a strategyId to (expiry millis, switch flag). An entry counts only while the current
     * time is strictly before its expiry.
     */
    private val confirmCache: Lazy<ConcurrentHashMap<String, Pair<Long, Boolean>>> =
        lazy { ConcurrentHashMap() }

    private val cacheMutex: Lazy<Mutex> = lazy {
        Mutex()
    }

    /**
     * Marks every distinct, non-empty strategyId in any mapping's priority list as switched on,
     * expiring at timestamp plus the offset. Errors are logged and dropped, so the fetch that
     * calls this still returns its response.
     */
    private suspend fun updateConfirmCache(
        timestamp: Long,
        mappings: List<CardSwitchingMapping>,
    ) {
        try {
            cacheMutex.value.withLock {
                val newTimestamp = timestamp + timeOffset.value.get()
                // 提取所有水平的 strategyId
                val allStrategyIds = mappings.flatMap { mapping ->
                    mapping.strategyPriorityList?.mapNotNull { it.strategyId } ?: emptyList()
                }

                // 构建缓存数据
                allStrategyIds.asSequence()
                    .distinct()
                    .filter { it.isNotEmpty() }
                    .map { it to (newTimestamp to true) }
                    .toList()
                    .also { pairs -> confirmCache.value.putAll(pairs) }
                    .apply {
                        CardLogger.debugEach("CardSwitchingApiService", this) { (strategyId, data) ->
                            "$strategyId Cache Result: $data"
                        }
                    }
            }
        } catch (e: Throwable) {
            CardLogger.error("CardSwitchingApiService", "updateConfirmCache error: $e")
        }
    }

    override suspend fun queryCardSwitches(strategyIds: List<String>): Map<String, Boolean> {
        try {
            // The remote call below runs while the lock is held, so concurrent queries and cache
            // refreshes wait for it to finish.
            return cacheMutex.value.withLock {
                val currentTimeStamp = System.currentTimeMillis()
                val cachedSwitches = strategyIds.mapNotNull { strategyId ->
                    confirmCache.value[strategyId]?.let { cached ->
                        if (currentTimeStamp < cached.first) {
                            strategyId to cached.second
                        } else {
                            null
                        }
                    }
                }.toMap().apply {
                    CardLogger.debugLazy("CardSwitchingApiService") { "==Success Cached Card Configuration==\n$this" }
                }

                // Example: for [a, b] with a cached as true and unexpired, only [b] goes to the
                // cloud. An answer of {b=false} gives {a=true, b=false} and caches b.
                val cacheMiss = (strategyIds - cachedSwitches.keys).also {
                    CardLogger.debugLazy("CardSwitchingApiService") { "==CacheMiss Card Configuration==\n$it" }
                }
                val remoteSwitches = if (cacheMiss.isNotEmpty()) {
                    val response = cloudApi.value.confirmCardSwitching(cacheMiss)
                    // A response is used only when its keys are exactly the missed ids. A nonzero
                    // code, an empty answer, or a partial or extra-key answer maps every miss to
                    // false without caching it, so those ids are asked again next time.
                    if (response.code == 0 && response.data?.isNotEmpty() == true
                        && response.data!!.keys.toSet() == cacheMiss.toSet()
                    ) {
                        val data = response.data!!
                        val newTimestamp = System.currentTimeMillis() + timeOffset.value.get()
                        data.mapValues { (_, value) -> newTimestamp to value }
                            .run { confirmCache.value.putAll(this) }
                        data
                    } else {
                        CardLogger.debugLazy("CardSwitchingApiService") { "confirmCardSwitching response error: $response" }
                        cacheMiss.associateWith { false }
                    }
                } else {
                    emptyMap()
                }.apply {
                    CardLogger.debugLazy("CardSwitchingApiService") { "==Fallback Card Configuration==\n$this" }
                }
                cachedSwitches + remoteSwitches
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the caller's scope stops. Any other error, including one
            // from the cloud call, turns every requested id into false.
            if (e is CancellationException) throw e
            CardLogger.error("CardSwitchingApiService", "confirmCardSwitching error: $e")
            return strategyIds.associateWith { false }
        }
    }

    override suspend fun fetchCardSwitching(): CardSwitchingResponse {
        return try {
            // Any failure, including the 20-second timeout, becomes a response with code -1 and a
            // short error description instead of an exception.
            withTimeout(20000L) {
                cloudApi.value.requestCardSwitching().apply {
                    val contentList = data ?: emptyList()
                    CardLogger.debugLazy("CardSwitchingApiService") {
                        """requestCardSwitchingMappings got ${contentList.size}:${
                            contentList.joinToString("\n")
                        }
                """.trimIndent()
                    }
                    // The cache is refreshed from the fetched mappings before the response is
                    // returned.
                    updateConfirmCache(System.currentTimeMillis(), contentList)
                }
            }
        } catch (e: Throwable) {
            CardLogger.error("CardSwitchingApiService", "requestCardSwitchingMappings error: $e")
            CardSwitchingResponse(-1, ThrowableUtils.toShortDescription(e))
        }
    }

    override suspend fun saveSwitchingMappings(data: List<CardSwitchingMapping>) {
        // updateFlow has no replay or buffer, so this suspends until every current collector has
        // taken the list. If nothing is collecting, the list is dropped.
        updateFlow.emit(data)
    }

    override fun setLastSyncTime(timeOffset: Long) {
        // Only a changed value is stored and persisted under Content-Valid-Time. If no editor is
        // returned, the new offset still applies in memory.
        if (this.timeOffset.value.get() != timeOffset) {
            this.timeOffset.value.set(timeOffset)
            CardPreferences.ensurePreferences()
            CardLogger.debugLazy("CardPrefs", DeferredLongLog(timeOffset))

            CardPreferences.getEditor()
                ?.putLong("Content-Valid-Time", timeOffset)?.apply()
        }
    }

    override fun observeSwitchingResults(): Flow<List<CardSwitchingMapping>> =
        updateFlow.asSharedFlow()

    private val updateFlow: MutableSharedFlow<List<CardSwitchingMapping>> =
        MutableSharedFlow()

}
