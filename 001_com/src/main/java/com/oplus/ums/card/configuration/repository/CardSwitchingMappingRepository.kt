/*
 * Works out, for each entry, which card switching strategy applies to each source card, and
 * publishes the results to observers. Mapping lists come from the cloud data source's flow, card
 * lists come from the config manager's subject, and package events come from two registries. Each
 * of these inputs, while holding the one mutex, reruns notifyDataChange. That call rebuilds the
 * strategies for every entry held in CardEngineVersionCache. When any entry's list changes, it
 * emits true on the shared flow and sends a snapshot of the whole map to the Rx subject. An entry
 * joins that cache only after parseStrategyBundle has stored an engine version for it.
 */
package com.oplus.ums.card.configuration.repository

import android.os.Bundle
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.coroutine.CardConfigCoroutine
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.parseIntOrDefault
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import com.oplus.ums.card.configuration.data.entity.CardSwitchingStrategy
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.repository.local.impl.CardEngineVersionCache
import com.oplus.ums.card.middle.request.ServiceClient
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Every input is wired up in init, so nothing in this class updates until the class is
 * constructed.
 */
internal class CardSwitchingMappingRepository : KoinComponent, CardSwitchingStrategyStore {

    companion object {
        private const val TAG = "CardSwitchingMappingRepository"
    }

    private val cardSwitchingDataSource by inject<CardSwitchingDataSource>()

    private val cardConfigManager by inject<CardConfigManager>()

    /** The published cards, which the strategies' target cards are checked against. */
    @JvmField
    internal val cardConfigs = ArrayList<CardConfig>()

    private val cardObserverRegistry by inject<CardObserverRegistry>()

    private val hiddenPackageStore by inject<HiddenPackageStore>()

    /**
     * Emits true whenever strategies may have changed, and also when no entry is cached yet.
     * Because it is created with no replay, a collector sees only the emits made after it
     * subscribes.
     */
    private val strategyFlowSource = MutableSharedFlow<Boolean>()

    /**
     * The latest mapping list from the cloud, replaced as a whole. It is read and written only
     * while the mutex is held.
     */
    private val cardSwitchingMappings = mutableListOf<CardSwitchingMapping>()

    /**
     * Strategies by entry. It is filled by notifyDataChange and parseStrategyBundle, and copied
     * with toMap before each push to the Rx subject.
     */
    private val availableStrategies = ConcurrentHashMap<Int, List<CardSwitchingStrategy>>()

    private val pendingList = mutableListOf<CardSwitchingMapping>()

    private val strategySubjectSource: PublishSubject<Map<Int, List<CardSwitchingStrategy>>> = PublishSubject.create()

    /**
     * Kotlin's Mutex is not reentrant. For that reason notifyDataChange never locks it itself:
     * each caller takes the lock first and then calls it.
     */
    private val mutex by lazy { Mutex() }

    init {
        // When switching is not supported, no source is subscribed, so the mappings and strategies
        // stay empty.
        if (ServiceClient.isCardSwitchingSupported()) {
            // Runs a first pass right away. With no engine versions cached yet, this pass only
            // emits true.
            CoroutineScopes.getIoScope().launch {
                mutex.withLock {
                    notifyDataChange()
                }
            }
            cardSwitchingDataSource.observeSwitchingResults()
                .onEach(::onCardSwitchingMappingsChange)
                .catch { }
                .launchIn(CoroutineScopes.getIoScope())
            cardConfigManager.cardsSubject.subscribe({ result ->
                RepositoryEventHandler(this, 0)(result)
            }, { t ->
                CardLogger.errorWithThrowable(TAG, "cardsSubject error: ", t)
            })
            // Both package sources lead to the same check in handlePackageChange.
            cardObserverRegistry.changeSubject.subscribe(
                { event -> handlePackageChange(event.packageName) },
                { t -> CardLogger.errorWithThrowable(TAG, "changeSubject error: ", t) }
            )
            hiddenPackageStore.changeSubject.subscribe(
                { event -> handlePackageChange(event.packageName) },
                { t -> CardLogger.errorWithThrowable(TAG, "hiddenPackage changeSubject error: ", t) }
            )
        } else {
            CardLogger.infoChunked(TAG, "init skip, card switching is not supported!")
        }
    }

    private suspend fun onCardSwitchingMappingsChange(newMappingsList: List<CardSwitchingMapping>) {
        try {
            mutex.withLock {
                // If the new list holds the same elements as the current one, nothing is
                // recalculated and nothing is emitted.
                if (CollectionUtils.isSameElements(newMappingsList, cardSwitchingMappings)) {
                    CardLogger.infoChunked(TAG, "onCardSwitchingMappingsChange elements equal, update nothing")
                    return@withLock
                }
                cardSwitchingMappings.clear()
                cardSwitchingMappings.addAll(newMappingsList)

                // The list is logged on another coroutine scope with no error handler, so the
                // logging does not hold up the locked update.
                CardConfigCoroutine.runOnMultiCoroutineScope({
                    CardLogger.debugEach(TAG, newMappingsList) { it.toString() }
                }, null)
                notifyDataChange()
            }
        } catch (throwable: Throwable) {
            CardLogger.errorWithThrowable(TAG, "onCardSwitchingMappingsChange error: ", throwable)
        }
    }

    override suspend fun queryStrategyEnabled(idList: List<String>): Map<String, Boolean?> {
        // Each id maps to a nullable flag, taken straight from the data source and queried on the
        // IO scope's context.
        return withContext(CoroutineScopes.getIoScope().coroutineContext) {
            cardSwitchingDataSource.queryCardSwitches(idList)
        }
    }

    override fun getStrategySubject(): PublishSubject<Map<Int, List<CardSwitchingStrategy>>> = strategySubjectSource

    override fun getStrategyFlow(): SharedFlow<Boolean> = strategyFlowSource.asSharedFlow()

    override suspend fun parseStrategyBundle(arg: Bundle): Serializable? {
        return try {
            val entry = arg.getInt("entry", -1)
            val cardEngineVersion = arg.getLong("instant_card_engine_version", -1L)
            CardLogger.infoChunked(TAG, "getAvailableStrategies: entry=$entry, cardEngineVer=$cardEngineVersion")
            // Both keys must be present. With the defaults of -1, the method returns null before
            // anything is cached or locked.
            if (entry == -1 || cardEngineVersion == -1L) {
                return null
            }
            var result: Serializable?
            mutex.withLock {
                // Caching the version here is what makes notifyDataChange rebuild this entry from
                // then on.
                CardEngineVersionCache.putCardEngineVersion(entry, cardEngineVersion)
                collectStrategies(entry).let { newStrategies ->
                    result = newStrategies
                    CardLogger.debug(TAG) { newStrategies.toString() }
                    val current = availableStrategies[entry] ?: emptyList()
                    if (!CollectionUtils.isSameElements(current, newStrategies)) {
                        CardLogger.infoChunked(TAG, "getAvailableStrategies: availableStrategies changed")
                        availableStrategies[entry] = newStrategies
                        // Only the Rx subject is told here. The Boolean flow is not emitted on
                        // this path.
                        strategySubjectSource.onNext(availableStrategies.toMap())
                    } else {
                        CardLogger.debug(TAG) { "getAvailableStrategies: availableStrategies not changed" }
                    }
                }
            }
            result
        } catch (throwable: Throwable) {
            CardLogger.errorWithThrowable(TAG, "getAvailableStrategies error: ", throwable)
            // Any failure, including one inside collectStrategies, is logged and gives null to the
            // caller.
            null
        }
    }

    /**
     * 确定哪些转换策略适用于哪些原始卡片，以及目标卡片应该是什么。
     *
     * @param entry 入口标识符。
     * @return 适用的卡片切换策略列表。
     */
    private fun collectStrategies(
        entry: Int
    ): ArrayList<CardSwitchingStrategy> {
        // Each mapping adds at most one strategy: the first one in its priority list that passes
        // all three filters.
        val strategies = ArrayList<CardSwitchingStrategy>()
        // The priority list runs through the entry filter, then the client limit filter, then the
        // target validator. Sequences stop early, so later filters skip items that earlier ones
        // dropped.
        cardSwitchingMappings.forEach { mapping ->
            mapping.strategyPriorityList
                ?.asSequence()
                ?.filter(SupportEntryFilter(entry))
                ?.filter(ClientLimitFilter(entry))
                ?.filter(TargetStrategyValidator(mapping, this, entry))
                ?.toList()
                .let { targetStrategies ->
                    val strategy = if (mapping.sourceCardCode.isNotEmpty() && !targetStrategies.isNullOrEmpty()) {
                        // A source code that is not numeric, a null strategyId, a target code that
                        // is not numeric, or null supportEntries each stop the chain at that
                        // point. In any of these cases the mapping adds nothing.
                        mapping.sourceCardCode.toIntOrNull()
                            ?.let { originCardCode ->
                                targetStrategies[0].let {
                                    (it.strategyId?.let { strategyId ->
                                        it.targetCardCode?.toIntOrNull()
                                            ?.let { targetCardCode ->
                                                it.supportEntries?.fold(0) { acc, entryString ->
                                                    acc or parseIntOrDefault(0, entryString)
                                                }?.let { entries ->
                                                    CardSwitchingStrategy(
                                                        strategyId = strategyId,
                                                        sourceCardCode = originCardCode,
                                                        targetCardCode = targetCardCode,
                                                        supportEntries = entries
                                                    )
                                                }
                                            }
                                    })
                                }
                            }
                    } else {
                        // An empty source code, or no strategy left after filtering, also means
                        // this mapping is skipped.
                        null
                    }
                    strategy?.let { strategies.add(it) }
                }
        }
        // For example, source "101" with a first strategy whose target is "202" and whose entries
        // are ["1","2"] gives source 101, target 202 and entries 1 or 2 = 3. A non-numeric entry
        // string adds 0.
        return strategies
    }

    /** Takes the published cards that the strategies' target cards are checked against. */
    suspend fun subscribeCardConfigChange(configs: List<CardConfig>) {
        mutex.withLock {
            cardConfigs.clear()
            cardConfigs.addAll(configs)
            // The validator reads cardConfigs through the repository, so the list is swapped while
            // the lock is held and strategies are then rebuilt.
            CardLogger.debugLazy(TAG, InitCardConfigsLog(this@CardSwitchingMappingRepository))
            notifyDataChange()
        }
    }

    fun handlePackageChange(packageName: String?) {
        CardLogger.infoChunked(TAG, "handlePackageChange: ${StringMaskUtils.trimOrNull(packageName)}")
        // A null name is checked as an empty string. Names that do not match skip the work, so no
        // rebuild is scheduled for them.
        if (AppLimitUtil.containsPackage(2, packageName.orEmpty())) {
            // The rebuild runs on a separate scope, since this method is not suspending and is
            // called from Rx callbacks.
            CardConfigCoroutine.runOnMultiCoroutineScope(
                {
                    mutex.withLock {
                        notifyDataChange()
                    }
                },
                { throwable ->
                    CardLogger.errorWithThrowable(TAG, "handlePackageChange error: ", throwable)
                }
            )
        } else {
            CardLogger.debug(TAG) { "handlePackageChange: package not limited, skip" }
        }
    }

    /**
     * This expects the caller to hold the mutex, because it reads and writes the shared lists
     * directly.
     */
    private suspend fun notifyDataChange() {
        CardLogger.debugEach(TAG, cardSwitchingMappings) { it.toString() }
        // The keys of the version cache serve as the entry list, and each key is passed to
        // collectStrategies. A snapshot is taken first so that new keys added during the loop are
        // not seen.
        val cardEngineVerList = Collections.list(CardEngineVersionCache.cardEngineVersions.keys())
        if (cardEngineVerList.isEmpty()) {
            // With no entries to rebuild, listeners still receive true, which lets them go ahead
            // without strategy data.
            strategyFlowSource.emit(true)
            return
        }
        try {
            var hasChange = false
            cardEngineVerList.forEach {
                val newStrategies = collectStrategies(it)
                val oldStrategies = availableStrategies[it] ?: emptyList()
                // All entries are updated before anything is emitted. Listeners then see one flow
                // value and one snapshot per pass, even when several entries changed.
                if (!CollectionUtils.isSameElements(newStrategies, oldStrategies)) {
                    availableStrategies[it] = newStrategies
                    hasChange = true
                }
            }
            CardLogger.infoChunked(TAG, "notifyDataChange cardSwitchingStrategy changed: $hasChange")
            if (hasChange) {
                strategyFlowSource.emit(true)
                // The flow emits before the subject. A failure in either one is caught below, but
                // updates already made to the map stay in place.
                strategySubjectSource.onNext(availableStrategies.toMap())
            }
        } catch (throwable: Throwable) {
            CardLogger.errorWithThrowable(TAG, "notifyDataChange error: ", throwable)
        }
    }
}
