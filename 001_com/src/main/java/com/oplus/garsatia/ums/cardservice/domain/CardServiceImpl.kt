/*
 * Serves as the card facade: it resolves its collaborators through Koin and moves most card work
 * onto one executor scheduler. Card requests wait on validSubject, then reuse or create a card in
 * the CardRegistry and return that card's UI-data subject. Actions for cards that do not exist yet
 * sit in pendingActions until realEstablishCard or flushPendingActions replays them. initData
 * hooks the config source and the enabled-state subject to handlers that hold this instance.
 */
package com.oplus.garsatia.ums.cardservice.domain

import android.annotation.SuppressLint
import android.content.Context
import card.DelegateTask
import card.ResumeRunnable
import com.oplus.pantanal.ums.cardservice.LogMessageSupplier
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.domain.cardpermission.CardPermissionHelper
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import card.manager.CardAction2
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.UIDataProtoWrapper
import com.oplus.garsatia.ums.cardservice.valueobject.model.toDecisionCardConfig
import com.oplus.pantanal.ums.cardservice.domain.BatchCallbackRunnable
import com.oplus.pantanal.ums.cardservice.domain.CardActionRequestTask
import com.oplus.pantanal.ums.cardservice.domain.CardCreatorCheckDoneHandler
import com.oplus.pantanal.ums.cardservice.domain.CardEstablishFunction
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchFunction1
import com.oplus.pantanal.ums.cardservice.domain.FunctionConsumerAdapter
import com.oplus.pantanal.ums.cardservice.domain.ExceptionSupplierConsumer
import com.oplus.pantanal.ums.cardservice.domain.LifeCircleActionFilter
import com.oplus.pantanal.ums.cardservice.domain.ScanStateTimeoutHandler
import com.oplus.pantanal.ums.cardservice.domain.SwitchStateListener
import com.oplus.ums.card.configuration.CardCheckListener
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
    internal val cardServiceConfigLazy = inject<ExecutorSchedulerWrapper>()
    /**
     * Read eagerly at construction, so the wrapper's Koin definition must resolve when this object
     * is built; every scheduleDirect and observeOn here targets this scheduler.
     */
    internal val scheduler: ExecutorScheduler = cardServiceConfigLazy.value.scheduler
    internal val cardRepositoryLazy = inject<CardConfigSource>()
    private val cardRecordManagerLazy = inject<CardRegistry>()
    private val configurationLazy = inject<CardConfigManager>()
    private val cardPermissionHelperLazy = lazy { CardPermissionHelper() }
    /**
     * Set by addChannelKeyFilter and invoked with each identity after realEstablishCard creates
     * its card.
     */
    private var delayUnObserveCallback: ((CardIdentify) -> Unit)? = null
    /**
     * Created without a value, so observeCard and getEvents emit nothing until a value is pushed
     * into it.
     */
    internal val validSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    // Actions received before their card exists; replayed once the card is available.
    internal val pendingActions = ArrayList<CardActionEvent>()

    /**
     * Holds the enabled-state subscription made in initData.
     */
    internal var observer: Disposable? = null
    /**
     * Starts at false, so any subscriber receives false at once.
     */
    private val cardStateSubject: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(false)
    /**
     * Set true by flushPendingActions and never reset in this class.
     */
    internal val initialized = AtomicBoolean(false)
    private val contextLazy = inject<Context>()
    /**
     * Built on first access, under Koin's default lazy mode.
     */
    internal val appConfigLazy: Lazy<CardCheckListener> = lazy(KoinPlatformTools.defaultLazyMode()) {
        CardServiceImplSpecialInlinedInjectDefaultClosure6(this).invoke()
    }

    /**
     * Hands out the subject itself rather than a read-only view, so holders can both read and push
     * the enabled state; initData subscribes through hide().
     */
    override fun getEnabledSubject(): BehaviorSubject<Boolean> {
        return cardStateSubject
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        DebugLog.debug(TAG, "initData")
        // Config-source updates are received on an io thread, then handled on the service
        // scheduler by a handler bound to this instance.
        cardRepositoryLazy.value.subject
            .subscribeOn(Schedulers.io()).observeOn(scheduler)
            .subscribe(ExceptionSupplierConsumer(CardCreatorCheckDoneHandler(this), 0))
        // The default false arrives at subscribe time; if the next value then takes longer than
        // 6000 ms, timeout ends the stream with an error routed to ScanStateTimeoutHandler, and no
        // later state reaches SwitchStateListener.
        observer = cardStateSubject.hide()
            .timeout(6000L, TimeUnit.MILLISECONDS).observeOn(scheduler).subscribe(
                ExceptionSupplierConsumer(SwitchStateListener(this, 0), 0),
                ExceptionSupplierConsumer(ScanStateTimeoutHandler(this), 0)
            )
    }

    override fun dispatchUiData(
        batchClientName: String,
        serviceId: String,
        data: UIDataProtoWrapper,
        updateCallbacks: Map<CardIdentify, (UIData) -> Unit>
    ) {
        // The batch is delivered on the scheduler, not on the caller's thread, and this call does
        // not wait for the callbacks.
        val task = BatchCallbackRunnable(data, 0, updateCallbacks, batchClientName)
        scheduler.scheduleDirect(task)
    }

    override fun getEvents(): Observable<*> {
        DebugLog.debug(TAG, "getCardValidObservable")
        // An event while no card is selected yet (no configs published) is passed over: the map
        // may not give null, and its error would end the stream for every later event.
        return validSubject.observeOn(scheduler).filter { cardRepositoryLazy.value.getConfig() != null }
            .map(FunctionConsumerAdapter(0, DomainSwitchFunction1(this, 0)))
    }

    override fun addChannelKeyFilter(callback: (CardIdentify) -> Unit) {
        DebugLog.debug(TAG, "setDelayUnObserveCallback.")
        // Only the first callback is kept; later calls are ignored, and nothing here clears it.
        if (delayUnObserveCallback == null) {
            delayUnObserveCallback = callback
        }
    }

    override fun observeCard(
        cardConfig: DecisionCardConfig?,
        cardIdentify: CardIdentify,
        hostToken: ByteArray?
    ): Observable<*> {
        CardStatistics.recordEvent(110, null, cardIdentify.toIdentityKey())
        DebugLog.debug(TAG, cardIdentify.toDisplayName().toString() + " requestEstablishCardObservable")
        val establish = CardEstablishFunction(this, cardIdentify, hostToken, cardConfig)
        // first(false) takes the current or next valid flag; as the subject has no start value it
        // waits for one, and false is used only if the subject completes empty. The flag goes to
        // CardEstablishFunction with no limit on concurrent inner streams.
        val cardObservable = validSubject.first(false)
            .toObservable()
            .observeOn(scheduler)
            .flatMap({ valid: Boolean -> establish(valid) }, Integer.MAX_VALUE)
        // Disposing the returned stream also disposes the registered card's subscription; if no
        // card is registered for the identity, nothing more is done.
        return cardObservable.doOnDispose { getCardRecordManager().getCard(cardIdentify)?.subscription?.dispose() }
    }

    /** The card config of the card's type, as the card is created with it; null while it has none. */
    fun cardConfigOf(identify: CardIdentify): DecisionCardConfig? =
        configurationLazy.value.getCardConfig(identify.cardType)?.toDecisionCardConfig()

    fun getCardRecordManager(): CardRegistry {
        return cardRecordManagerLazy.value
    }

    override fun detachCard(cardIdentify: CardIdentify) {
        // True only for hostId 1 with entrance 1, or hostId 0 with entrance 2; for example hostId
        // 0 with entrance 1 gives false, which clears the flag.
        val needSwitch = (cardIdentify.hostId == 1 && cardIdentify.cardEntrance == 1) ||
            (cardIdentify.hostId == 0 && cardIdentify.cardEntrance == 2)
        val card = getCardRecordManager().findCard(cardIdentify)
        // Only a card already in the registry is touched; an unknown identity leaves everything
        // unchanged.
        card?.apply {
            this.identify.pending = needSwitch
            DebugLog.debug(
                "Card",
                this.identify.toDisplayName().toString() + " setReplaceHostFlag, replaceHostFragFromCardIndex=" + needSwitch
            )
        }
    }

    override fun runAction(cardIdentify: CardIdentify, action: CardAction2) {
        // The life_circle parameter doubles as the trace id; a missing one becomes an empty
        // string.
        val hostTraceId = action.params["life_circle"] ?: ""
        CardStatistics.recordCardStep(cardIdentify, hostTraceId, 0)
        val task = CardActionRequestTask(this, cardIdentify, action, hostTraceId)
        // On the card_service thread the task runs inline, so it finishes before the permission
        // step below; from any other thread it is queued and may run after that step.
        if (Thread.currentThread().name == "card_service") {
            task.invoke()
        } else {
            scheduler.scheduleDirect(DelegateTask(task, 3))
        }

        val helper = cardPermissionHelperLazy.value
        val cardRecordManager = getCardRecordManager()
        val life = action.params["life_circle"] ?: ""
        // Only the create and destroy phases change permission bookkeeping; any other phase, or
        // none, skips it.
        if (life == "create") {
            helper.cardAdd(cardIdentify, cardRecordManager)
        } else if (life == "destroy") {
            helper.cardRemove(cardIdentify, cardRecordManager)
        }
    }

    override fun releaseCard(cardIdentify: CardIdentify) {
        // Release work is queued on the scheduler; the call does not wait for it.
        scheduler.scheduleDirect(ResumeRunnable(2, this, cardIdentify))
    }

    // Replays queued actions to cards that now exist and drops them from the queue.
    fun flushPendingActions() {
        DebugLog.debugLazy(TAG, LogMessageSupplier(this, 1))
        // The flag is set before the loop, even when the queue is empty.
        initialized.set(true)
        val iterator = pendingActions.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val card = getCardRecordManager().findCard(event.identify)
            DebugLog.debug(TAG) { "flushPendingActions: card = $card" }
            // Events whose card is still missing stay queued for a later flush or for
            // realEstablishCard.
            if (card != null) {
                card.runAction(event.action)
                iterator.remove()
            }
        }
    }

    fun realEstablishCard(
        cardConfig: DecisionCardConfig?,
        identify: CardIdentify,
        hostToken: ByteArray?
    ): BehaviorSubject<UIData> {
        CardStatistics.recordEvent(113, null, identify.toIdentityKey())
        val manager = getCardRecordManager()
        val card = manager.findCard(identify)
        DebugLog.info(TAG, identify.toDisplayName().toString() + " realEstablishCardObservable, card = " + card)
        // An existing card returns its subject at once; queued actions for it are not replayed on
        // this path.
        if (card != null) {
            return card.uiDataSubject
        }

        val creator = manager.createCard(cardConfig, identify, hostToken)

        // Applies the detachCard host-replacement rule to the new card, provided the registry now
        // finds it.
        detachCard(identify)

        // filter copies the matches first, so the replay loop iterates over a separate list; each
        // replay goes through runAction, so it is recorded again and may update permissions.
        val matchingActions = pendingActions.filter { it.identify == identify }
        matchingActions.forEach { event ->
            DebugLog.info(TAG, identify.toDisplayName().toString() + " handleSuspendingActions: request suspending, action = " + event.action)
            runAction(identify, event.action)
        }

        // Drops every queued event for this identity once replayed.
        pendingActions.removeIf { it.identify == identify }

        // Lets the registered listener react to the new card; skipped when no callback was set.
        delayUnObserveCallback?.invoke(identify)

        return creator.uiDataSubject
    }

    companion object {
        private const val TAG = "CardServiceImpl"
    }
}
