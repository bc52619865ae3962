/*
 * Keeps cached card UI bytes in an in-memory map backed by a database cache repository, and clears
 * a package's cards when that package changes. Construction starts an asynchronous load of every
 * stored entry and subscribes to package change events. Reads check the card's version first, then
 * memory, then the database. Writes and removals each schedule one task on the `schedulerProvider`
 * scheduler and one on the card-service scheduler. The in-memory maps are changed only from tasks
 * on the card-service scheduler, while `loadUiData` reads `dataCache` on the caller's thread.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import android.annotation.SuppressLint
import android.content.Context
import androidx.window.embedding.ObserveTaskSupplier
import androidx.window.embedding.SeedlingTaskSupplier
import androidx.window.embedding.CacheTaskSupplier
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerHolder
import com.oplus.pantanal.ums.cardservice.ScopedExecutorSchedulerHolder
import com.oplus.garsatia.ums.cardservice.application.service.CardServiceFunction
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.garsatia.ums.cardservice.domain.card.CacheActionFunction
import garsatia.decision.DecisionCardConfig
import com.oplus.pantanal.ums.cardservice.repository.CacheDataRepository
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheLoadLambda
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheLogLambda
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CardCacheKey
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.Function1Consumer
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.LogMessageSupplier
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.common.proxy.CardIdUtils
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardCacheMarkTask
import com.oplus.ums.card.common.observer.CardObserverRegistry
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tags.CacheRunnable

class CacheManagerImpl : CardDataStore, KoinComponent {

    /**
     * Koin `inject` returns a `Lazy`, so each dependency is resolved on its first `.value` access.
     */
    val checkerLazy = inject<CardIdUtils>()
    val cardServiceComponent = inject<ScopedExecutorSchedulerHolder>()
    val schedulerProvider = inject<ExecutorSchedulerHolder>()
    val disposables = CompositeDisposable()

    val cardRepository = inject<CacheDataRepository>()
    val context = inject<Context>()
    val commonObserver = inject<CardObserverRegistry>()


    /**
     * Card identity to cached UI bytes. Entries are added in `loadUiData` and removed in
     * `removeUiData`, both through tasks on the card-service scheduler.
     */
    val dataCache = HashMap<CardIdentify, ByteArray>()
    /**
     * Package name to the cards cached for it. An entry is removed as a whole when its package
     * changes.
     */
    val packageCardIndex = HashMap<String, MutableSet<CardIdentify>>()

    /**
     * When true, a memory miss in `loadUiData` returns null instead of querying the database.
     */
    val fetchDisabled = AtomicBoolean(false)

    /**
     * Built on first use in `loadUiData`. It supplies the excluded types and the version check.
     */
    @Suppress("UNCHECKED_CAST")
    val cacheCheckerLazy: Lazy<CacheChecker> = lazy(CacheTaskSupplier(1) as () -> CacheChecker)

    init {
        // A failure to start the load is only logged, so construction continues and the package
        // subscription below is still made.
        runCatching {
            loadCacheFromRepository()
        }.onFailure { ex ->
            DebugLog.i(TAG, ErrorMessageSupplier(ex, 0))
        }
        // Events are observed on the card-service scheduler, so `onPackageChanged` runs there.
        // Stream errors go to `CardServiceFunction(1)`.
        commonObserver.value.changeSubject.observeOn(cardServiceComponent.value.scheduler)
            .subscribe(
                { event -> onPackageChanged(event) },
                { CardServiceFunction(1).invoke(it) }
            )
            .also(disposables::add)
    }

    override fun clearCache(cacheKey: CardCacheKey) {
        DebugLog.debug(TAG) { "clearCache: cacheKey = $cacheKey" }
        // The work runs later in `CacheRunnable`, so this returns before the cache is cleared.
        cardServiceComponent.value.scheduler.scheduleDirect(CacheRunnable(1, this, cacheKey))
    }

    /** A removed or replaced package's cards lose their cached data, which its old version wrote. */
    private fun onPackageChanged(event: PackageChangeEvent) {
        if (event.type != 2 && event.type != 3) return
        // The package's set is taken out of the index in one step. Each card then goes through
        // `removeUiData`, which clears both memory and the database. An unknown package does
        // nothing.
        packageCardIndex.remove(event.packageName)?.forEach { removeUiData(it) }
    }

    override fun storeUiData(
        cardPackage: String, category: CardIdentify, data: UIData
    ) {

        // Same as storing with a null policy.
        storeUiDataWithPolicy(cardPackage, category, data, null)
    }

    override fun loadUiData(cardIdentify: CardIdentify, cardConfig: DecisionCardConfig): UIData? {
        DebugLog.debug(TAG, LogMessageSupplier(cardIdentify, 0))
        val cacheChecker = cacheCheckerLazy.value
        val memory = dataCache
        // Category 1 and excluded types skip the version check
        if (cardConfig.category != 1 &&
            cardConfig.type !in cacheChecker.excludedCodes &&
            cacheChecker.isVersionOutdated(cardIdentify, cardConfig.packageName, context.value)
        ) {
            // An outdated card is evicted so later reads cannot return it. Null is returned
            // whether or not it was in memory.
            if (memory.containsKey(cardIdentify)) {
                removeUiData(cardIdentify)
            }
            DebugLog.debug(TAG, CacheLogLambda(cardIdentify, 0))
            return null
        }

        val memoryValue = memory[cardIdentify]
        // A single lookup is used, so an entry removed on another thread is treated as a miss.
        if (memoryValue != null) {
            return UIData(memoryValue, false)
        }
        if (fetchDisabled.get()) return null

        val data: ByteArray
        try {
            // A null query result is replaced by `CacheDataEntity(0, 0)`, and its `uiData` is
            // returned and cached like a real hit.
            data = (CacheDataRepository.safeUseCacheDataDao {
                cardRepository.value.cacheDao.queryEntity(cardIdentify.cardIndex, cardIdentify.cardType, cardIdentify.hostId)
            } ?: CacheDataEntity(0, 0)).uiData
        } catch (e: Exception) {
            DebugLog.d(TAG, "getCache: error = ${e.message}")
            // On an exception nothing is cached, so the next call queries again.
            return null
        }

        DebugLog.debug(TAG, SeedlingTaskSupplier(1))
        // The memory fill is deferred. A second load of the same card before it runs queries the
        // database again.
        cardServiceComponent.value.scheduler.scheduleDirect { dataCache[cardIdentify] = data }
        return UIData(data, false)
    }


    @SuppressLint("CheckResult")
  override  fun storeUiDataWithPolicy(
        pkg: String,
        cardIdentify: CardIdentify,
        uiData: UIData,
        cachePolicy: CardCacheMarkTask?
    ) {
        // The two tasks run on different schedulers, so neither is ordered before the other.
        schedulerProvider.value.scheduler.scheduleDirect(CardCacheWriteTask(cardIdentify, uiData, this))
        cardServiceComponent.value.scheduler.scheduleDirect(PackageCacheUpdateTask(
            this, cardIdentify, uiData, pkg, cachePolicy
        ))
    }

    override fun removeUiData(cardIdentify: CardIdentify) {
        DebugLog.debug(TAG, CardIdentifyLogSupplier(cardIdentify, 0))
        // As in storing, the database-side task and the memory removal run on separate schedulers.
        schedulerProvider.value.scheduler.scheduleDirect(CardCacheRecordTask(cardIdentify, this))
        cardServiceComponent.value.scheduler.scheduleDirect { dataCache.remove(cardIdentify) }
    }


    fun loadCacheFromRepository() {
        val repository = cardRepository.value
        @Suppress("UNCHECKED_CAST")
        val source = (CacheDataRepository.safeUseCacheDataDao(ObserveTaskSupplier(repository, 1)) as Flowable<MutableList<CacheDataEntity>>?)
            ?: Flowable.empty()
        // Only the first emitted list is used. The query runs on `schedulerProvider`, and
        // `CacheLoadLambda` receives the list on the card-service scheduler.
        source.firstOrError()
            .subscribeOn(schedulerProvider.value.scheduler)
            .observeOn(cardServiceComponent.value.scheduler)
            .subscribe(Function1Consumer(CacheLoadLambda(this, 0), 0), { CacheActionFunction(1).invoke(it) })
            .also(disposables::add)
    }

    companion object {
        private const val TAG = "CacheManagerImpl"
    }
}
