package com.oplus.garsatia.ums.cardservice.domain

import android.annotation.SuppressLint
import android.content.Context
import card.DelegateTask
import card.ResumeRunnable
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.pantanal.ums.cardservice.LogMessageSupplier
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.domain.cardpermission.CardPermissionHelper
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardAction2
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ChannelKeyFilter
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.UiDataWrapper
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.mp.KoinPlatformTools

class CardServiceImpl : CardFacade, EnabledSubjectProvider, KoinComponent {
    private val cardServiceConfigLazy = inject<ExecutorSchedulerWrapper>()
    private val scheduler: ExecutorScheduler = cardServiceConfigLazy.value.scheduler
    private val cardRepositoryLazy = inject<CardConfigSource>()
    private val cardRecordManagerLazy = inject<CardRegistry>()
    private val configurationLazy = inject<CardConfigManager>()
    private val cardPermissionHelperLazy = lazy { CardPermissionHelper() }
    private var delayUnObserveCallback: ((CardIdentify) -> Unit)? = null
    private val validSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    // Actions received before their card exists; replayed once the card is available.
    private val pendingActions = ArrayList<CardActionEvent>()

    private var observer: Disposable? = null
    private val cardStateSubject: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(false)
    private val initialized = AtomicBoolean(false)
    private val contextLazy = inject<Context>()
    private val appConfigLazy = lazy(
        KoinPlatformTools.defaultLazyMode(),
        CardServiceImplSpecialInlinedInjectDefaultClosure6(this)
    )

    override fun getEnabledSubject(): BehaviorSubject<Boolean> {
        return cardStateSubject
    }

    @SuppressLint("CheckResult")
    override fun shutdown() {
        DebugLog.debug(TAG, "initData")
        // Config updates are read on the io scheduler but handled on the service scheduler, so
        // they are serialized with card work.
        cardRepositoryLazy.value.subject
            .subscribeOn(Schedulers.io()).observeOn(scheduler)
            .subscribe(
                com.oplus.garsatia.ums.cardservice.domain.ConfigCallbackAdapter(
                    com.oplus.garsatia.ums.cardservice.domain.CardCreatorCheckDoneHandler(this),
                    0
                )
            )
        // The switch state is observed with a 6000 ms operator, and on failure
        // ScanStateTimeoutHandler is invoked. Only the latest subscription is kept in observer;
        // earlier ones are not disposed here.
        observer = io.reactivex.internal.operators.observable.c_2(cardStateSubject)
            .h(6000L, TimeUnit.MILLISECONDS).observeOn(scheduler).subscribe(
                com.oplus.garsatia.ums.cardservice.domain.SwitchStateConsumer(
                    com.oplus.garsatia.ums.cardservice.domain.SwitchStateListener(this, 0),
                    0
                ),
                com.oplus.garsatia.ums.cardservice.domain.ExceptionSupplierConsumer(
                    0,
                    com.oplus.garsatia.ums.cardservice.domain.ScanStateTimeoutHandler(this)
                )
            )
    }

    override fun updateCardData(
        batchClientName: String,
        serviceId: String,
        data: UiDataWrapper,
        updateCallbacks: Map<CardIdentify, (UIData) -> Unit>
    ) {
        val task = CardDataUpdateTask(data, 0, updateCallbacks, batchClientName)
        // Updates always run on the service scheduler, even when the caller is already on it.
        scheduler.scheduleDirect(task)
    }

    override fun getEvents(): Observable<*> {
        DebugLog.debug(TAG, "getCardValidObservable")
        return validSubject.observeOn(scheduler).map(
            ValidStateMapper(
                0,
                ValidStateTransform(this, 0)
            )
        )
    }

    override fun setDelayUnObserveCallback(callback: ChannelKeyFilter) {
        DebugLog.debug(TAG, "setDelayUnObserveCallback.")
        if (delayUnObserveCallback == null) {
            delayUnObserveCallback = callback
        }
    }

    override fun observeCard(
        cardConfig: DecisionCardConfig?,
        cardIdentify: CardIdentify,
        hostToken: ByteArray?
    ): Observable<*> {
        CardStatistics.reportEvent(110, null, toIdentityKey(cardIdentify))
        DebugLog.debug(TAG, cardIdentify.toDisplayName().toString() + " requestEstablishCardObservable")
        // The card is built once validSubject emits, starting from a default of false. flatMap is
        // given Integer.MAX_VALUE concurrency so no inner establish stream is held back. Disposing
        // the result runs CardRegistrationTask for this identify.
        val cardObservable = io.reactivex.internal.operators.observable.f_2(validSubject, false)
            .c()
            .observeOn(scheduler)
            .flatMap(com.oplus.garsatia.ums.cardservice.domain.CardMessageMapper(
                0,
                com.oplus.garsatia.ums.cardservice.domain.CardEstablishFunction(
                    this, cardIdentify, hostToken, cardConfig)
            ), Integer.MAX_VALUE)
        val consumer = com.oplus.garsatia.ums.cardservice.domain.CardRegistrationTask(this, cardIdentify)
        return cardObservable.doOnDispose(consumer)
    }

    fun getCardRecordManager(): CardRegistry {
        return cardRecordManagerLazy.value
    }

    /**
     * A card needs its host swapped only in two host/entrance pairs: hostId 1 with entrance 1, or
     * hostId 0 with entrance 2. Any other pair clears the pending flag rather than leaving it
     * unchanged. Unknown cards are ignored.
     */
    override fun detachCard(cardIdentify: CardIdentify) {
        val needSwitch = (cardIdentify.hostId == 1 && cardIdentify.cardEntrance == 1) ||
            (cardIdentify.hostId == 0 && cardIdentify.cardEntrance == 2)
        val card = getCardRecordManager().findCard(cardIdentify)
        card?.apply {
            this.identify.pending = needSwitch
            DebugLog.debug(
                "Card",
                this.identify.toDisplayName().toString() + " setReplaceHostFlag, replaceHostFragFromCardIndex=" + needSwitch
            )
        }
    }

    override fun handleCardAction(cardIdentify: CardIdentify, action: CardAction2) {
        val hostTraceId = action.extras["life_circle"] ?: ""
        CardStatistics.recordLifeCircle(cardIdentify, hostTraceId, 0, System.currentTimeMillis(), contextLazy.value)
        val task = CardActionRequestTask(this, cardIdentify, action, hostTraceId)
        // On the card_service thread the task runs at once, so its effects come before the
        // permission bookkeeping below. Scheduling it from that same thread would reorder the two.
        if (Thread.currentThread().name == "card_service") {
            task.invoke()
        } else {
            scheduler.scheduleDirect(DelegateTask(task, 3))
        }

        val helper = cardPermissionHelperLazy.value
        val cardRecordManager = getCardRecordManager()
        val life = action.extras["life_circle"] ?: ""
        // Permission tracking follows the same life_circle extra the task was recorded with. Only
        // "create" and "destroy" change it, and a missing extra counts as empty and is ignored.
        if (life == "create") {
            helper.cardAdd(cardIdentify, cardRecordManager)
        } else if (life == "destroy") {
            helper.cardRemove(cardIdentify, cardRecordManager)
        }
    }

    override fun releaseCard(cardIdentify: CardIdentify) {
        // Release always runs asynchronously on the service scheduler.
        scheduler.scheduleDirect(ResumeRunnable(2, this, cardIdentify))
    }

    // Replays queued actions to cards that now exist and drops them from the queue.
    fun flushPendingActions() {
        DebugLog.debugLazy(TAG, LogMessageSupplier(this, 1))
        // The flag is set before replay begins, even when the queue is empty.
        initialized.set(true)
        val iterator = pendingActions.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val card = getCardRecordManager().findCard(event.identify)
            DebugLog.debugLazy(TAG, CardLogSupplier(card, 0))
            if (card != null) {
                card.handleAction(event.action)
                iterator.remove()
            }
        }
    }

    fun realEstablishCard(
        cardConfig: DecisionCardConfig?,
        identify: CardIdentify,
        hostToken: ByteArray?
    ): BehaviorSubject<*> {
        CardStatistics.reportEvent(113, null, toIdentityKey(identify))
        val manager = getCardRecordManager()
        val card = manager.findCard(identify)
        DebugLog.info(TAG, identify.toDisplayName().toString() + " realEstablishCardObservable, card = " + card)
        // An existing card is reused. Its subject is returned without creating, detaching or
        // replaying anything, so queued actions for it stay untouched here.
        if (card != null) {
            return card.uiDataSubject
        }

        val creator = manager.createCard(cardConfig, identify, hostToken)

        // Runs after createCard so the new card can be found and its pending flag set.
        detachCard(identify)

        // The matches are copied first because handleCardAction may run synchronously on this
        // thread. The queue is then cleared by identify below, so replayed events are not
        // delivered twice.
        val matchingActions = pendingActions.filter { it.identify == identify }
        matchingActions.forEach { event ->
            DebugLog.info(TAG, identify.toDisplayName().toString() + " handleSuspendingActions: request suspending, action = " + event.action)
            handleCardAction(identify, event.action)
        }

        pendingActions.removeIf(com.oplus.garsatia.ums.cardservice.domain.PredicateAdapter(
            0,
            com.oplus.garsatia.ums.cardservice.domain.CardListFilter(
                identify,
                0
            )
        ))

        // The callback runs once per newly created card. It can be set only once; later calls to
        // setDelayUnObserveCallback leave the first callback in place.
        delayUnObserveCallback?.invoke(identify)

        return creator.uiDataSubject
    }

    companion object {
        private const val TAG = "CardServiceImpl"
    }
}
