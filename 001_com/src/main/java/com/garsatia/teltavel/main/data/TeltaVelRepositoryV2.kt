package com.garsatia.teltavel.main.data

import android.app.Application
import android.content.Context
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.TeltaVelDataManager
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import androidx.fragment.app.Fragment
import com.garsatia.teltavel.main.data.loader.CardViewLoaderV2
import converter.BizDataConverter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import refresh.CalendarDataRefresher
import refresh.CalendarRefreshRequest
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarChangeAdapter
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherBriefProvider
import teldarix.BizDataChangeAdapterManager
import teldarix.BizDataChangeEvent
import teldarix.BizDataChangeEventBus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The brief screen's repository: fetches the overall brief through [TeltaVelDataManager] (the business
 * processors) and keeps the top data and the normal items that the screen's view model observes.
 */
class TeltaVelRepositoryV2(app: Application) {
    val context: Context = app

    private val dataManager by lazy { TeltaVelDataManager(context) }

    private val converter by lazy { BizDataConverter(CardConfigDataManager.getInstance(context)) }

    private val topBizDataFlow = MutableStateFlow(TopBizCombineModelV2())

    /** The top cards, each with its view once loaded. */
    internal val topCardsState get() = topBizDataFlow

    private val updateState = MutableStateFlow(ContentStatus.DEFAULT)

    /** The normal items, each replaced once its card views are loaded (by [ItemUpdateHandler]). */
    @JvmField
    val _state = MutableStateFlow<List<NormalBizItemV2>>(emptyList())

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The brief's fragment, which the card views start their pages and panels from; the screen sets it. */
    @Volatile
    internal var fragmentRef: WeakReference<Fragment>? = null

    internal val viewLoader by lazy { CardViewLoaderV2(context) { fragmentRef?.get() } }

    /** The normal items as the loaders and the biz-data change handling update them. */
    internal val normalItemsState get() = _state
    internal val bizItemsFlow get() = _state

    private var observingBizDataChanges = false

    /** The businesses' change adapters, which post their data changes on [BizDataChangeEventBus]. */
    internal val adapterManager = BizDataChangeAdapterManager()

    private var normalItems: List<NormalBizItemV2> = emptyList()

    fun getTopBizData(): TopBizCombineModelV2 = topBizDataFlow.value

    /** Ends the screen's data: its change adapters and its background work, with the change bus' collector. */
    fun destroy() {
        adapterManager.unregisterAllListeners()
        scope.cancel()
    }

    fun getTopBizDataFlow(): StateFlow<TopBizCombineModelV2> = topBizDataFlow.asStateFlow()

    fun getUpdateState(): Flow<ContentStatus> = updateState.asStateFlow()

    fun getSummaryState(): StateFlow<List<NormalBizItemV2>> = _state.asStateFlow()

    /**
     * Fetches the brief once (the data manager caches it) and publishes its top cards and summaries; with
     * neither the top content is NONE. Its normal items wait for [loadItems]. The processors run on the
     * repository's background scope.
     */
    suspend fun fetchTopBizData() {
        val data = dataManager.fetchAndCacheOverallBriefData(scope)
        val top = converter.convertToTopBizCombineModel(data.topBizList)
        normalItems = converter.convertToNormalBizItems(data.normalBizList)
        val status = if (top.cards.isEmpty() && top.summaries.isEmpty()) ContentStatus.NONE else ContentStatus.DEFAULT
        AppLogger.i(TAG, "fetchTopBizData: cards=${top.cards.size}, summaries=${top.summaries.size}, normal=${normalItems.size}, status=$status")
        topBizDataFlow.value = top.copy(topContentState = status)
        updateState.value = status
    }

    /**
     * Publishes the brief's normal items, then loads the top cards' and the items' card views in parallel
     * through the view loader; from then on the brief follows its businesses' data changes.
     */
    fun loadItems() {
        val items = normalItems
        _state.value = items
        observeBizDataChangeEvents("observeBizDataChangeEvents")
        scope.launch { coroutineScope(TeltaVelRepositoryV2LoadCardViewsAsyncClosure2(this@TeltaVelRepositoryV2, topBizDataFlow.value, items)) }
    }

    /** Loads the top cards' views, each card given its loaded view data. */
    internal suspend fun loadTopItems(cards: List<TopBizCardModelV2>) {
        val loaded = cards.map { card -> card.viewData?.let { card.copy(viewData = viewLoader.createNormalCardView(it)) } ?: card }
        topBizDataFlow.value = topBizDataFlow.value.copy(cards = loaded)
    }

    /**
     * Loads the items' views, each item replaced as its views are loaded (the incremental mode: every item
     * waits on its own deferred).
     */
    internal suspend fun loadNormalItems(items: List<NormalBizItemV2>) {
        if (items.isEmpty()) return
        val deferredItems = CopyOnWriteArrayList(items.map { CompletableDeferred<Pair<Int, NormalBizItemV2>>() })
        coroutineScope(AIFlowRepositoryV2LoadNormalItemsIncrementalIsTimeoutClosure1x1x1(this, items, deferredItems))
        AppLogger.i(TAG, "loadNormalItems: ${deferredItems.count { it.isCompleted }}/${items.size} items loaded")
    }

    /**
     * Follows the businesses' data change events (once), each handled after a quiet [CHANGE_DEBOUNCE_MS]; the
     * businesses' change adapters are registered and start posting them.
     */
    @Synchronized
    private fun observeBizDataChangeEvents(methodName: String) {
        if (observingBizDataChanges) return
        observingBizDataChanges = true
        listOf(CalendarChangeAdapter(context), WeatherBriefProvider(context)).forEach {
            adapterManager.registerAdapter(it)
            it.registerObserver()
        }
        BizDataChangeEventBus.eventStream.debounce(CHANGE_DEBOUNCE_MS)
            .onEach(TeltaVelRepositoryV2ObserveBizDataChangeEventsClosure2(this, methodName))
            .catch(TeltaVelRepositoryV2ObserveBizDataChangeEventsClosure3(methodName))
            .launchIn(scope)
    }

    /**
     * Fetches the changed business again and brings its shown items up to date: a card that refreshes in
     * place (the calendar's) shows the new data, the views of services the business newly offers are loaded
     * and added to its items.
     */
    internal suspend fun handleBizDataChange(event: BizDataChangeEvent) {
        val bizFlowItem = dataManager.refreshSingleBiz(event.bizType) ?: return
        for (fresh in converter.convertToNormalBizItems(listOf(bizFlowItem))) {
            val shown = _state.value.firstOrNull { it.bizType == fresh.bizType && it.subBizType == fresh.subBizType } ?: continue
            val serviceInfo = fresh.views.firstOrNull()?.originServiceInfo
            shown.views.firstNotNullOfOrNull { it.refreshable as? CalendarDataRefresher }
                ?.refreshViewData(CalendarRefreshRequest(fresh.subBizType, fresh.bizSourceData, serviceInfo), shown)
            val shownIds = shown.views.map { it.viewId }.toSet()
            val added = fresh.views.filter { it.viewId !in shownIds }
            if (added.isNotEmpty()) {
                coroutineScope(
                    TeltaVelRepositoryV2LoadAddedServiceViewsClosure7(
                        added, ArrayList(), this, "handleBizDataChange", fresh.subBizType?.value ?: fresh.bizType.value, fresh.bizType
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "AIFlowRepositoryV2"
        private const val CHANGE_DEBOUNCE_MS = 500L
    }
}
