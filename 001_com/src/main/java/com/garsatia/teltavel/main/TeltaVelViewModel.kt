/*
 * Builds the state of a screen with a header (greeting title, IP placeholder, switch-off notice),
 * a top area of summaries with optional paired cards, and a list of normal business rows.
 * handleIntent turns each TeltaVelAction into state updates, repository calls or TeltaVelEvent
 * values sent through an unbounded channel. Loading runs in stages: LoadHeaderAction starts the
 * header and, at most once while switches are on, the top data fetch; LoadSummaryAction waits for
 * and observes that data; the end of the top summaries animation can then filter items through
 * FilterItemsFunction. Mutable flags such as hasDataFetched, summaryObserved,
 * cardInfoAndSummaryLoaded and isResumed gate these stages. Exposure reporting reads the visible
 * rows of a RecyclerView, reports each bizType once per view model, and can be deferred through a
 * main-thread handler.
 */
package com.garsatia.teltavel.main

import app.html.fromHtml
import android.widget.TextView
import com.oplus.pantanal.ums.R
import content.TextContent
import teltavel.SettingsProviderHolder
import teltavel.view.BizItem
import teltavel.view.NormalBizAdapter
import teltavel.view.TeltaVelItem
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.os.trace
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.foundation.model.BizSummary
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.foundation.model.ViewSizeType
import com.garsatia.teltavel.main.base.BaseViewModel
import com.garsatia.teltavel.main.data.ContentStatus
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import com.garsatia.teltavel.main.data.TopBizCardModelV2
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout
import com.garsatia.teltavel.operation.manager.OperationManager
import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import teltavel.card.DailyRandomStore
import app.pageconfig.IpConfig
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import org.json.JSONArray
import org.json.JSONObject
import util.isItemVisible
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.Triple

internal const val TAG = "TeltaVelViewModel"

/**
 * State type is MainUiState.MainState and intent type is TeltaVelAction; the Application is passed
 * to BaseViewModel and is used for strings, HTML conversion and the helpers below.
 */
class TeltaVelViewModel(val app: Application) :
    BaseViewModel<MainUiState.MainState, TeltaVelAction>(app) {
    /**
     * Created on first use; onCleared calls destroy on it, which creates the repository at that
     * point if nothing used it before.
     */
    internal val dataSource by lazy { TeltaVelRepositoryV2(app) }
    /**
     * Held as a Lazy object rather than a delegate, so readers go through .value, as
     * transformTopSummariesV2 does.
     */
    internal val summaryConfigLazy = lazy { OperationManager() }
    internal val valueObjectLazy by lazy { DailyRandomStore(app) }
    private val rowDelegate by lazy { BizTypeTransformDelegate(app) }
    /**
     * A weak reference, so holding an Activity here does not keep it alive; set by attachContext
     * and read through getSafeActivityContext.
     */
    var contextRef: WeakReference<Context>? = null

    /**
     * Delayed exposure reports are posted here; ClearDelayExposureAction and onDestroyAction
     * remove every callback at once with a null token.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * UNLIMITED capacity means send never suspends while the channel is open; receiveAsFlow hands
     * each event to only one collector.
     */
    private val events = Channel<TeltaVelEvent>(Channel.UNLIMITED)
    val eventFlow: Flow<TeltaVelEvent> = events.receiveAsFlow()
    val uiState: Flow<MainUiState.MainState> = state
    var loadingJob: Job? = null
    var summaryJob: Job? = null
    /**
     * Guards observeTopBizDataIfNeed so the top data flow is collected once per view model.
     */
    private var summaryObserved = false
    var summaryStartTime = 0L

    var hasDataFetched = false
    var firstLoad = true
    /**
     * Never cleared in this class, so each bizType is reported as shown at most once for the life
     * of the view model.
     */
    private val reportedBizTypes by lazy { CopyOnWriteArrayList<String>() }

    private var isResumed = false

    /**
     * Set by buildNormalTeltaVelItems once rows exist; while true,
     * onTopSummariesAnimationCompleted no longer filters items.
     */
    private var cardInfoAndSummaryLoaded = false


    var lastSummaryTime = 0L
    var summaryPair: Pair<String, String>? = null

    var topBizDataReady = false

    var topSummariesAnimationCompleted = false
    var contentStatus = ContentStatus.DEFAULT
    var previousContentStatus = ContentStatus.DEFAULT
    /**
     * Replaced by CreateAction; dispatchSummaries treats "1" and "2" specially, and any other
     * value, including this default "0", takes the paired-cards path.
     */
    var displayType = "0"
    internal var lastPosition = -1
    private var visibleStartTime: Long = 0
    /**
     * Run once and then cleared by resumeCardInfos.
     */
    internal var pendingResumeAction: (() -> Unit)? = null
    val pendingFlag = AtomicBoolean(false)

    var isSmallScreen = true
    var hasNewIntent = false
    var greetingNamePair: Pair<String, String>? = null
    var titleDisplayFinished = false
    /**
     * Mirrors topSummariesAnimationCompleted, so cards count as visible exactly when that flag is
     * true.
     */
    val cardsVisible: Boolean get() = topSummariesAnimationCompleted
    var needNicknameGuide = false
    var settingsSwitchHandled = false
    val needSummary: Boolean get() = !isSummaryLoaded

    var isHeaderLoaded = false
    var isSummaryLoaded = false
    var isCardsLoaded = false
    /**
     * Grows on each PauseAction by the time since the last ResumeAction.
     */
    var totalStayTime: Long = 0L

    /**
     * Produces the summary text for one row: with no summary flow, onComplete gets the model
     * unchanged at once; otherwise the flow is collected into a builder inside a time limit and
     * the closure hands onComplete the resulting model.
     */
    private suspend fun collectSummaryV2(
        model: NormalBizItemV2,
        onComplete: suspend (NormalBizItemV2) -> Unit
    ) {
        // Only used to log how long each path took.
        val startTime = System.currentTimeMillis()
        runCatching {
            val contentFlow = model.summary.summaryFlow
            if (contentFlow == null) {
                val duration = System.currentTimeMillis() - startTime
                LogUtil.d("TeltaVelViewModel", "contentFlow is null, return origin model. Duration: ${duration}ms")
                onComplete(model)
            } else {
                val builder = StringBuilder()
                // The 15 s limit covers both the collection and onComplete, which gets the model
                // with the text gathered in builder; on timeout the failure branch runs onComplete
                // again, so onComplete can be called twice for one model.
                withTimeout(15000L, TeltaVelViewModelCollectSummaryV2Closure2x2(contentFlow, startTime, model, builder, this, onComplete))
            }
        }.onFailure { e ->
            val duration = System.currentTimeMillis() - startTime
            LogUtil.e("TeltaVelViewModel", "collect summary error: ${e.message}, Duration: ${duration}ms")
            // Every failure, including the timeout, still completes with the unchanged model, so
            // callers always get a result.
            onComplete(model)
        }
    }

    /**
     * Returns the stored context only when it is an Activity that is neither finishing nor
     * destroyed; an application context, a cleared reference or a closing Activity all give null.
     */
    internal fun getSafeActivityContext(): Context? {
        val context = contextRef?.get()
        LogUtil.d("TeltaVelViewModel", "getSafeActivityContext: $context")
        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            return context
        }
        return null
    }

    internal fun dispatchSummaries(displayType: String, summaryItem: TeltaVelItem.SummaryItem, topCards: TeltaVelItem.TopCardsItem?) {
        // displayType "2" shows nothing on top, marks the animation done at once, runs any
        // pending card action and, with no summary to type, loads the cards; "1" shows only the summary.
        if (displayType == "2") {
            updateState(UiStateFunction(emptyList<TeltaVelItem>(), 0))
            onTopSummariesAnimationCompleted(true)
            resumeCardInfos()
            submitIntent(TeltaVelAction.TypeWriterFinishedAction)
        } else if (displayType == "1") {
            val items = listOf(summaryItem)
            updateState(UiStateFunction(items, 0))
        } else if (topCards == null) {
            val items = listOf(summaryItem)
            updateState(UiStateFunction(items, 0))
        } else {
            // Cards come first and the summary second, so the cards sit above the summary text.
            val items = ArrayList<TeltaVelItem>()
            items.add(topCards)
            items.add(summaryItem)
            updateState(UiStateFunction(items, 0))
        }
    }

    internal fun pickPairedItems(cardInfos: List<TopBizCardModelV2>): TeltaVelItem.TopCardsItem? {
        // at most two 2x2 cards, followed by the first 1x2 card
        val smallCards = cardInfos.filter {
            (it.viewData?.viewSizeType ?: ViewSizeType.CUSTOM) == ViewSizeType.SIZE_2x2
        }.take(2)
        val topCards = ArrayList<TopBizCardModelV2>()
        topCards.addAll(smallCards)
        cardInfos.firstOrNull {
            (it.viewData?.viewSizeType ?: ViewSizeType.CUSTOM) == ViewSizeType.SIZE_1x2
        }?.let { topCards.add(it) }
        // Only 2x2 cards that carry a view count; with cards [2x2 with view, 2x2 without view,
        // 1x2] topCards has three entries but views has one, so the result is null. Items without
        // viewData count as CUSTOM and are never picked.
        val views = smallCards.mapNotNull { it.viewData?.view }
        return if (views.size >= 2) TeltaVelItem.TopCardsItem(topCards) else null
    }

    /**
     * Highest score first: summaries scored 0.2 and 0.9 come out as [0.9, 0.2]; texts that convert
     * to null or to an empty span are dropped, so the item may hold fewer spans than summaries.
     */
    internal suspend fun transformTopSummariesV2(summaries: List<BizSummary>): TeltaVelItem.SummaryItem {
        val config = summaryConfigLazy.value.getSummaryConfig()
        LogUtil.d("TeltaVelViewModel", "transformTopSummariesV2 summaryConfig: $config")
        val spans = summaries.sortedByDescending { it.score }
            .mapNotNull { app.fromHtml(it.text, config) }
            .filter { it.isNotEmpty() }
        return TeltaVelItem.SummaryItem(spans)
    }

    /**
     * The list is untyped and only NormalBizItemV2 entries are kept; with none, the result is
     * empty and cardInfoAndSummaryLoaded stays false.
     */
    internal suspend fun buildNormalTeltaVelItems(items: List<*>): List<BizItem.TeltaVelItem> {
        val cardInfos = items.filterIsInstance<NormalBizItemV2>()
        if (cardInfos.isEmpty()) return emptyList()
        val items = ArrayList<BizItem.TeltaVelItem>()
        // Each item's view is its row, on the main thread; a new row collects its item's summary
        // from the model and shows it as its title.
        items.addAll(withContext(Dispatchers.Main) {
            cardInfos.mapTo(ArrayList()) { item ->
                val row = rowDelegate.transform(item) { binding ->
                    viewModelScope.launch(Dispatchers.IO) { collectSummaryV2(item) { withContext(Dispatchers.Main) { rowDelegate.bindTitle(binding, it) } } }
                }
                // The id joins bizType and subBizType with "_"; a null subBizType is written as
                // the text null, so bizType "a" alone gives "a_null".
                BizItem.TeltaVelItem(
                    "${item.bizType.value}_${item.subBizType?.value}", listOf(row),
                    item.bizType.value, isShowMore = false
                )
            }
        })
        // Set as soon as rows are built, even though their summaries may still be collecting on
        // IO.
        cardInfoAndSummaryLoaded = true
        return items
    }

    /** Whether the header's title is the default one (no title yet counts as default). */
    fun isDefaultTitle(): Boolean =
        state.value.headerSummaryState.items.filterIsInstance<TeltaVelItem.TitleItem>().firstOrNull()?.isDefault ?: true

    /**
     * Rebuilds the header in a fixed order: the first IpItem if any, the new title, all other
     * items in their old order, then the switch-off items; old titles are dropped. For example
     * [Title, X, IpItem, SettingOff] becomes [IpItem, newTitle, X, SettingOff], with isLoading set
     * to false.
     */
    fun updateHeaderState(
        state: MainUiState.HeaderSummaryState,
        greeting: TextContent,
        subGreeting: TextContent,
        animate: Boolean
    ): MainUiState.HeaderSummaryState {
        val items = ArrayList<TeltaVelItem>()
        val placeholder = state.items.firstOrNull { it is TeltaVelItem.IpItem }
        val footers = state.items.filterIsInstance<TeltaVelItem.SettingOffViewItem>()
        val others = state.items.filter {
            it !is TeltaVelItem.TitleItem && it !is TeltaVelItem.IpItem && it !is TeltaVelItem.SettingOffViewItem
        }
        val header = TeltaVelItem.TitleItem(greeting, subGreeting, animate)
        placeholder?.let { items.add(it) }
        items.add(header)
        items.addAll(others)
        items.addAll(footers)
        return state.copy(items = items, isLoading = false)
    }

    override fun createInitialState(): MainUiState.MainState = MainUiState.MainState()

    /**
     * Does not suspend on the unbounded channel while it is open; events wait there until
     * eventFlow is collected.
     */
    internal suspend fun sendEvent(event: TeltaVelEvent) {
        events.send(event)
    }

    internal fun isAllSwitchDisabled(): Boolean = SettingsProviderHolder.valteVexProvider.queryAllSwitchDisabled()

    /**
     * The state change itself is done by SetCardsFunction, which also gets this view model.
     */
    internal fun mergeNormalItems(state: MainUiState.MainState, items: List<BizItem.TeltaVelItem>): MainUiState.MainState =
        SetCardsFunction(this, items).invoke(state)

    /** Hands the header list to its adapter again, as a new list. */
    fun updateList() {
        updateState<MainUiState.MainState> { it.copy(headerSummaryState = it.headerSummaryState.copy(items = it.headerSummaryState.items.toList())) }
    }

    /** With the master switch off, the header tells so and links to the brief's switches. */
    internal fun buildSettingsSwitchOffItem(isMasterSwitchOff: Boolean): TeltaVelItem.SettingOffViewItem? {
        if (!isMasterSwitchOff) return null
        // listOfNotNull leaves the item with an empty span list when the conversion returns null.
        return TeltaVelItem.SettingOffViewItem(listOfNotNull(app.fromHtml(app.getString(R.string.brief_setting_switch_off))))
    }

    /**
     * coroutineScope makes this return only after every child the closure launches has finished.
     */
    internal suspend fun preloadIpItems(ipList: List<IpConfig>) = coroutineScope {
        TeltaVelViewModelLoadHeaderClosure2x3x1(this@TeltaVelViewModel, ipList).invoke(this)
    }

    fun attachContext(context: Context) {
        contextRef = WeakReference(context)
    }

    /** Whether the text fits on one line of the view. */
    fun measureWidth(view: TextView, text: String): Boolean {
        // Usable width excludes padding: a width of 300 with 16 on each side leaves 268, so a text
        // measuring 268 fits and one measuring 269 does not.
        val width = view.width - view.paddingStart - view.paddingEnd
        return view.paint.measureText(text) <= width
    }

    /** The screen is gone: pending exposure reports are dropped. */
    fun onDestroyAction(source: String, recyclerView: RecyclerView) {
        // Drops every pending post on this handler, including delayed exposure reports that have
        // not run yet.
        handler.removeCallbacksAndMessages(null)
        LogUtil.i("TeltaVelViewModel", "onDestroyAction source:$source, totalStayTime:$totalStayTime, list:${recyclerView.id}")
    }

    override suspend fun handleIntent(action: TeltaVelAction) {
        LogUtil.d("TeltaVelViewModel", "handleIntent: $action")
        when (action) {
            is TeltaVelAction.LoadHeaderAction -> {
                LogUtil.d("TeltaVelViewModel", "loadHeader begin")
                // The header load starts on every LoadHeaderAction, whatever the switches say.
                viewModelScope.launch(Dispatchers.IO) { loadHeaderContent(true) }
                // The fetch happens at most once while any switch is on; with all switches off,
                // hasDataFetched stays false, so a later LoadHeaderAction can still fetch.
                if (!isAllSwitchDisabled() && !hasDataFetched) {
                    hasDataFetched = true
                    viewModelScope.launch(Dispatchers.IO) { dataSource.fetchTopBizData() }
                } else {
                    LogUtil.i(
                        "TeltaVelViewModel",
                        "return, Turn off all settings allSwitchDisable: ${isAllSwitchDisabled()},has data fetched hasDataFetched: $hasDataFetched"
                    )
                }
            }
            is TeltaVelAction.LoadSummaryAction -> {
                LogUtil.i("TeltaVelViewModel", "loadSummary begin topBizDataReady: $topBizDataReady")
                // With every switch off, switch data is observed instead of top data so the
                // switch-off notice can show.
                if (isAllSwitchDisabled()) {
                    viewModelScope.launch { observeSettingsSwitchDataInfosIfNeed() }
                    LogUtil.i(
                        "TeltaVelViewModel",
                        "collect TopBizData skip: master switch off, setting_switch_off will show"
                    )
                } else if (!topBizDataReady) {
                    // Each such action while top data is not ready starts a new wait and keeps
                    // only the latest Job here; the observer below starts only once.
                    loadingJob = viewModelScope.launch { waitForTopBizData() }
                    observeTopBizDataIfNeed()
                }
            }
            is TeltaVelAction.CreateAction -> {
                val source = action.source
                val greetingType = action.greetingType
                val displayType = action.displayType
                LogUtil.d(
                    "TeltaVelViewModel",
                    "create source: $source, greetingType:$greetingType, displayType:$displayType"
                )
                this.displayType = displayType
            }
            is TeltaVelAction.PauseAction -> {
                isResumed = false
                // Adds the visible span: resumed at 1000, paused at 4000, with 500 already stored,
                // gives 3500.
                totalStayTime = System.currentTimeMillis() - visibleStartTime + totalStayTime
                LogUtil.i("TeltaVelViewModel", "lifecycle pause ${hashCode()}, totalStayTime:$totalStayTime")
            }
            is TeltaVelAction.ResumeAction -> {
                isResumed = true
                visibleStartTime = System.currentTimeMillis()
                LogUtil.i("TeltaVelViewModel", "lifecycle resume ${hashCode()}, visibleStartTime:$visibleStartTime")
            }
            is TeltaVelAction.UpdateUsernameAction -> {
                viewModelScope.launch(Dispatchers.IO, block = TeltaVelViewModelUpdateUsernameClosure(this))
            }
            // With every switch off there is nothing to load (the typewriter typed the switch-off notice), and
            // the content state would drop that notice.
            is TeltaVelAction.LoadTeltaVelCardsAction -> if (!isAllSwitchDisabled()) observeContentAndBizData()
            is TeltaVelAction.TitleClickAction -> sendEvent(TeltaVelEvent.TitleClickEvent)
            is TeltaVelAction.TypeWriterFinishedAction -> sendEvent(TeltaVelEvent.TypeWriterFinishedEvent)
            is TeltaVelAction.TitleDisplayFinishedAction -> sendEvent(TeltaVelEvent.TitleDisplayFinishedEvent)
            is TeltaVelAction.SpanClickAction -> sendEvent(TeltaVelEvent.SpanClickEvent(action.attrs))
            is TeltaVelAction.DelayExposureAction -> {
                val recyclerView = action.recyclerView
                // The report runs 500 ms later on the main thread unless ClearDelayExposureAction
                // or onDestroyAction removes it first.
                handler.postDelayed({ reportBriefBizShow(recyclerView) }, 500L)
            }
            is TeltaVelAction.ClearDelayExposureAction -> handler.removeCallbacksAndMessages(null)
            is TeltaVelAction.ReportServiceExposureAction -> reportBriefBizShow(action.recyclerView)
        }
    }

    /**
     * Releases the repository when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        LogUtil.i("TeltaVelViewModel", "onCleared ${hashCode()}")
        dataSource.destroy()
    }

    /**
     * Builds a JSON array with one object per top card, holding serviceId (empty text when
     * missing) and biz_type; no cards gives "[]".
     */
    fun getCardSummaryInfosJson(): String {
        val jsonArray = JSONArray()
        dataSource.getTopBizData().cards.let { cardInfos ->
            if (cardInfos.isNotEmpty()) {
                cardInfos.forEach {
                    val jsonObject = JSONObject()
                    jsonObject.put("serviceId", it.viewData?.originServiceInfo?.serviceId ?: "")
                    jsonObject.put("biz_type", it.bizType.value)
                    jsonArray.put(jsonObject)
                }
            } else {
                LogUtil.d("TeltaVelViewModel", "cardSummaryInfos is empty")
            }
        }
        return jsonArray.toString()
    }

    /**
     * recyclerview的数据分析上报
     */
    fun reportBriefBizShow(recyclerView: RecyclerView) {
        // The lookup is wrapped in a trace section named getVisibleReportData.
        val visibleReportList: ArrayList<Triple<String, String, String>>? =
            trace("getVisibleReportData") {
                getVisibleReportList(recyclerView)
            }
        if (visibleReportList == null) {
            LogUtil.i("TeltaVelViewModel", "resultReportList is null")
            return
        }
        // One track upload per newly visible card, each with its own timestamp.
        visibleReportList.forEach {
            LogUtil.i("TeltaVelViewModel", "resultReport:${it.first}-${it.second}-${it.third}")
            val currentTs = System.currentTimeMillis()
            val jsonObject = JSONObject().apply {
                put("serviceId", it.second)
                put("level", it.third)
            }
            TrackUtil.uploadTrackIO(
                UmsEnv.applicationContext,
                "brief_biz_show",
                mapOf(
                    "biz_type" to it.first,
                    "normal_card_service_list" to jsonObject.toString(),
                    "timestamp" to currentTs.toString()
                )
            )
        }
    }

    /**
     * 返回当前需要上报的可视区的数据
     *
     * @return 卡数据,serviceId,level
     */
    fun getVisibleReportList(recyclerView: RecyclerView): ArrayList<Triple<String, String, String>>? {
        // Only a LinearLayoutManager gives visible positions here; any other layout manager means
        // no report.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return null
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        LogUtil.i("TeltaVelViewModel", "firstVisiblePos:$firstVisiblePosition, lastVisiblePos:$lastVisiblePosition")
        val visibleReportList = ArrayList<Triple<String, String, String>>()
        // With no items both positions are -1, and the check below skips that single index.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            if (i != -1) {
                val visible = isItemVisible(recyclerView, i)
                if (visible) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    if (viewHolder is NormalBizAdapter.NormalBizViewHolder) {
                        val itemView = viewHolder.itemView
                        if (itemView is TeltaVelLinearLayout) {
                            val bizType = itemView.getBizType()
                            // The bizType is marked reported before the upload, so it is not
                            // reported again even if the upload later fails.
                            if (!reportedBizTypes.contains(bizType)) {
                                reportedBizTypes.add(bizType)
                                val serviceId =
                                    if (bizType == "calendar" || bizType == "ai_news") bizType
                                    else itemView.getServiceId()
                                visibleReportList.add(Triple(bizType, serviceId, "master"))
                                LogUtil.d("TeltaVelViewModel", "reportExposure: $bizType")
                                // Every newly seen bizType in the visible range is collected, so
                                // one call reports all visible unreported cards.
                            }
                        }
                    }
                }
            }
        }
        // Null rather than an empty list, so reportBriefBizShow logs and returns without
        // uploading.
        return if (visibleReportList.isEmpty()) null else visibleReportList
    }

    fun observeTopBizDataIfNeed() {
        if (summaryObserved) {
            LogUtil.i("TeltaVelViewModel", "card summary infos has been observed")
            return
        }
        // Set before collecting, so later calls return early even while the first collection is
        // running.
        summaryObserved = true

        val topData: Flow<Any?> = dataSource.getTopBizDataFlow()
        // Collection is tied to viewModelScope and stops when the view model is cleared.
        flow(TeltaVelViewModelObserveTopBizDataIfNeedInlinedSafeOnEachClosure(topData, this))
            .launchIn(viewModelScope)
    }

    fun resumeCardInfos() {
        LogUtil.i("TeltaVelViewModel", "resumeCardInfos begin: $pendingResumeAction")
        // viewModelScope runs on the main dispatcher, so the pending action runs there, then the
        // slot is emptied so it cannot run twice.
        viewModelScope.launch {
            pendingResumeAction?.invoke()
            pendingResumeAction = null
        }
    }


    fun onTopSummariesAnimationCompleted(isCompleted: Boolean) {
        // Stored even when false, which also makes cardsVisible false.
        topSummariesAnimationCompleted = isCompleted

        if (isCompleted) {
            LogUtil.d(
                "TeltaVelViewModel",
                "onTopSummariesAnimationCompleted cardInfoAndSummaryLoaded=$cardInfoAndSummaryLoaded isResumed=$isResumed"
            )
            // 当top summaries动画完成后，可以开始加载卡片信息和summary
            if (!cardInfoAndSummaryLoaded && isResumed && !isAllSwitchDisabled() && contentStatus != ContentStatus.NONE) {
                // All four conditions must hold: rows not yet built, screen resumed, a switch on
                // and content status other than NONE; a paused screen or NONE content leaves the
                // items as they are.
                summaryStartTime = System.currentTimeMillis()
                updateState(FilterItemsFunction())
            }
        }
    }
}
