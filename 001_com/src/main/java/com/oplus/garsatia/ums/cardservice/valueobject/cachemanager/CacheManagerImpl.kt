package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.exoplayer.u0_2
import androidx.media3.exoplayer.w0_2
import androidx.window.embedding.b1_2
import androidx.window.embedding.t0_2
import androidx.window.embedding.x_2
import cacheload.LoadedCacheStoreTask
import tags.CacheRunnable
import com.oplus.deepthinker.sdk.app.awareness.CacheEntryRemoveTask
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerHolder
import com.oplus.pantanal.ums.cardservice.ScopedExecutorSchedulerHolder
import com.oplus.garsatia.ums.cardservice.application.service.ObserverErrorHandler
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSupplier
import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.garsatia.ums.cardservice.domain.ConsumerFunctionAdapter
import com.oplus.garsatia.ums.cardservice.domain.card.CacheActionFunction
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.domain.card.TaskAdapter
import com.oplus.pantanal.ums.cardservice.repository.CacheDataRepository
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardCacheMarkTask
import com.oplus.ums.card.common.observer.CardObserverRegistry
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CacheManagerImpl : CardDataStore, KoinComponent {

    val checkerLazy = inject<CardIdUtils>()
    val cardServiceComponent = inject<ScopedExecutorSchedulerHolder>()
    val schedulerProvider = inject<ExecutorSchedulerHolder>()
    val disposables = CompositeDisposable()

    val cardRepository = inject<CacheDataRepository>(parameters = CardConfigSupplier(this, 1))
    val context = inject<Context>()
    val commonObserver = inject<CardObserverRegistry>()


    val dataCache = HashMap<CardIdentify, ByteArray>()
    val packageCardIndex = HashMap<String, MutableSet<CardIdentify>>()

    val fetchDisabled = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    val cacheCheckerLazy: Lazy<CacheChecker> = lazy(x_2(1))

    init {
        // A failed startup load is only logged; construction continues and the observer
        // subscription below is still made.
        runCatching {
            loadCacheFromRepository()
        }.onFailure { ex ->
            DebugLog.g(TAG, ErrorMessageSupplier(ex, 0))
        }
        // Registry change events are observed on the card-service scheduler; the subscription is
        // held in disposables.
        commonObserver.value.changeSubject.d(cardServiceComponent.value.b)
            .subscribe(
                ConsumerFunctionAdapter(1, CardObserverEventHandler(this, 0)),
                u0_2(ObserverErrorHandler(1))
            )
            .also(disposables::add)
    }

    override fun saveCardInfo(cardInfo: CardCacheInfo) {
        DebugLog.b(TAG, CardCacheWriteTask(cardInfo, 0))
        cardServiceComponent.value.b.b(CacheRunnable(1, this, cardInfo))
    }

    override fun storeUiData(
        cardPackage: String, category: CardIdentify, data: UIData
    ) {

        // No cache policy is passed for plain UI data.
        storeCache(cardPackage, category, data, null)
    }

    override fun loadUiData(cardIdentify: CardIdentify, cardConfig: DecisionCardConfig): UIData? {
        DebugLog.b(TAG, LogMessageSupplier(cardIdentify, 0))
        val cacheChecker = cacheCheckerLazy.value
        val memory = dataCache
        // Category 1 and excluded types skip the version check
        if (cardConfig.category != 1 &&
            cardConfig.type !in cacheChecker.excludedCodes &&
            cacheChecker.isVersionOutdated(cardIdentify, cardConfig.packageName, context.value)
        ) {
            // Entries failing the version check are dropped from memory and storage, so later
            // reads do not serve them.
            if (memory.containsKey(cardIdentify)) {
                removeUiData(cardIdentify)
            }
            DebugLog.b(TAG, CacheLogLambda(cardIdentify, 0))
            return null
        }

        // Reached only when the version check is skipped or passes; a memory hit is served without
        // a database read.
        if (memory.containsKey(cardIdentify)) {
            val memoryValue = memory[cardIdentify]
            // The key was checked just above, so the value is treated as present; a null stored
            // value would throw here.
            return UIData(memoryValue!!, false)
        }
        // Once fetching is disabled, a memory miss returns null instead of querying the
        // repository.
        if (fetchDisabled.get()) return null

        val data: ByteArray
        try {
            // A missing row or an unavailable DAO falls back to an empty entity, so the caller
            // gets UIData with its empty payload rather than null.
            data = (cardRepository.value.safeUseCacheDataDao {
                queryEntity(cardIdentify.cardIndex, cardIdentify.cardType, cardIdentify.hostId)
            } ?: CacheDataEntity(0, 0)).uiData
        } catch (e: Exception) {
            DebugLog.d(TAG, "getCache: error = ${e.message}")
            return null
        }

        DebugLog.b(TAG, t0_2(1))
        // The bytes read from the repository are handed to a task on the card-service scheduler,
        // so the caller gets its data without waiting on that work.
        cardServiceComponent.value.b.b(LoadedCacheStoreTask(1, data, this, cardIdentify))
        return UIData(data, false)
    }


    @SuppressLint("CheckResult")
  override  fun storeCache(
        pkg: String,
        cardIdentify: CardIdentify,
        uiData: UIData,
        cachePolicy: CardCacheMarkTask?
    ) {
        // The memory update and the package-side update go to two different schedulers, so their
        // relative order is not fixed here.
        schedulerProvider.value.b.b(MemoryCacheStoreTask(cardIdentify, uiData, this))
        cardServiceComponent.value.b.b(PackageCacheUpdateTask(
            this, cardIdentify, uiData, pkg, cachePolicy
        ))
    }

    override fun removeUiData(cardIdentify: CardIdentify) {
        DebugLog.b(TAG, CardIdentifyLogSupplier(cardIdentify, 0))
        // Removal also spans both schedulers, matching storeCache.
        schedulerProvider.value.b.b(CardCacheRecordTask(cardIdentify, this))
        cardServiceComponent.value.b.b(CacheEntryRemoveTask(1, this, cardIdentify))
    }


    fun loadCacheFromRepository() {
        val repository = cardRepository.value
        // A null DAO result becomes an empty Flowable, so a startup load with no source completes
        // with nothing loaded.
        val source = (repository.safeUseCacheDataDao(b1_2(repository, 1)) as Flowable<Any>?)
            ?: Flowable.empty()
        io.reactivex.internal.operators.flowable.b_2(source)
            .subscribeOn(schedulerProvider.value.b)
            .observeOn(schedulerProvider.value.b)
            .let { io.reactivex.internal.operators.single.a_2(it, w0_2(CacheEntriesMapper(0), 1)) }
            .observeOn(cardServiceComponent.value.b)
            .subscribe(Function1Consumer(CacheLoadLambda(this, 0), 0),
                TaskAdapter(CacheActionFunction(1), 1))
            .also(disposables::add)
    }

    companion object {
        private const val TAG = "CacheManagerImpl"
    }
}
