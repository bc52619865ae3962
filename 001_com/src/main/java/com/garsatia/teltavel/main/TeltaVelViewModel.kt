package com.garsatia.teltavel.main

import adapter.AIFlowAdapter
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
import com.garsatia.teltavel.foundation.model.Summary
import com.garsatia.teltavel.foundation.model.SummaryModel
import com.garsatia.teltavel.foundation.model.ViewSizeType
import com.garsatia.teltavel.main.base.BaseViewModel
import com.garsatia.teltavel.main.data.TeltaVelDataSource
import com.garsatia.teltavel.main.data.CardSummaryInfo
import com.garsatia.teltavel.main.data.ContentStatus
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout
import config.SummaryConfigRepository
import greeting.Greeting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import org.json.JSONArray
import org.json.JSONObject
import text.buildSummarySpan
import util.isItemVisible
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.Triple

class TeltaVelViewModel(private val app: Application) :
    BaseViewModel<UiState, Intent>(app) {
    internal val dataSource by lazy { TeltaVelDataSource.create(viewModelScope) }
    private val summaryConfig by lazy { SummaryConfigRepository() }
    var contextRef: WeakReference<Context>? = null

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val settings by lazy { SettingsObserver(this) }
    var loadingJob: Job? = null
    var summaryJob: Job? = null
    private var summaryObserved = false
    var summaryStartTime = 0L

    var hasDataFetched = false
    var firstLoad = true
    private val reportedBizTypes by lazy { CopyOnWriteArrayList<String>() }

    private var isResumed = false

    private var cardInfoAndSummaryLoaded = false


    var lastSummaryTime = 0L
    var summaryPair: Pair<String, String>? = null

    var topBizDataReady = false

    var topSummariesAnimationCompleted = false
    internal val isAllSwitchDisabled: Boolean by lazy { SettingsHelper.isAllSwitchDisabled() }
    var contentStatus = ContentStatus.DEFAULT
    var previousContentStatus = ContentStatus.DEFAULT
    var displayType = "0"
    internal var lastPosition = -1
    private var visibleStartTime: Long = 0
    private val statistics by lazy { StayTimeStatistics() }
    private val proxy by lazy { CardProxy(this) }
    private var pendingResumeAction: (() -> Unit)? = null
    private val cardLoader by lazy { CardLoader(this) }
    val pendingFlag = AtomicBoolean(false)

    var isHeaderLoaded = false
    var isSummaryLoaded = false
    var isCardsLoaded = false
    var totalStayTime: Long = 0L

    private suspend fun collectSummaryV2(
        model: SummaryModel,
        onComplete: suspend (SummaryModel) -> Unit
    ) {
        val startTime = System.currentTimeMillis()
        runCatching {
            val contentFlow = model.request.contentFlow
            if (contentFlow == null) {
                val duration = System.currentTimeMillis() - startTime
                LogUtil.d("TeltaVelViewModel", "contentFlow is null, return origin model. Duration: ${duration}ms")
                onComplete(model)
            } else {
                val builder = StringBuilder()
                // The 15 s limit covers both the collection and onComplete; on timeout the failure
                // branch runs onComplete again, so onComplete can be called twice for one model.
                withTimeout(15000L) {
                    contentFlow.collect { content -> builder.append(content) }
                    onComplete(model)
                }
            }
        }.onFailure { e ->
            val duration = System.currentTimeMillis() - startTime
            LogUtil.e("TeltaVelViewModel", "collect summary error: ${e.message}, Duration: ${duration}ms")
            // Every failure, including the timeout, still completes with the unchanged model, so
            // callers always get a result. The text gathered in builder is never passed on.
            onComplete(model)
        }
    }

    internal fun getSafeActivityContext(): Context? {
        val context = contextRef?.get()
        LogUtil.d("TeltaVelViewModel", "getSafeActivityContext: $context")
        // Returns the context only while it is a live Activity; any other context, or a finishing
        // or destroyed Activity, gives null.
        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            return context
        }
        return null
    }

    private fun showTopItems(displayType: String, summaryItem: TeltaVelItem, topCards: TeltaVelItem.Cards?) {
        // displayType "2" shows nothing on top, marks the animation done at once and runs any
        // pending card action; "1" shows only the summary.
        if (displayType == "2") {
            setState { UiState.Content(emptyList(), false) }
            onTopSummariesAnimationCompleted(true)
            resumeCardInfos()
        } else if (displayType == "1") {
            val items = listOf(summaryItem)
            setState { UiState.Content(items, false) }
        } else if (topCards == null) {
            val items = listOf(summaryItem)
            setState { UiState.Content(items, false) }
        } else {
            val items = ArrayList<TeltaVelItem>()
            items.add(topCards)
            items.add(summaryItem)
            setState { UiState.Content(items, false) }
        }
    }

    private fun buildTopCardItem(cardInfos: List<CardSummaryInfo>): TeltaVelItem.Cards? {
        // at most two 2x2 cards, followed by the first 1x2 card
        val smallCards = cardInfos.filter {
            (it.viewInfo?.sizeType ?: ViewSizeType.CUSTOM) == ViewSizeType.SIZE_2x2
        }.take(2)
        val topCards = ArrayList<CardSummaryInfo>()
        topCards.addAll(smallCards)
        cardInfos.firstOrNull {
            (it.viewInfo?.sizeType ?: ViewSizeType.CUSTOM) == ViewSizeType.SIZE_1x2
        }?.let { topCards.add(it) }
        val views = smallCards.mapNotNull { it.viewInfo?.view }
        // Top cards are shown only when both picked 2x2 cards carry a view; otherwise null and the
        // caller falls back to the summary alone. The 1x2 card is added but not counted here.
        return if (views.size >= 2) TeltaVelItem.Cards(topCards) else null
    }

    internal suspend fun transformTopSummariesV2(summaries: List<Summary>): TeltaVelItem.TopSummaries {
        val config = summaryConfig.getSummaryConfig()
        LogUtil.d("TeltaVelViewModel", "transformTopSummariesV2 summaryConfig: $config")
        val spans = summaries.sortedBy { it.order }
            .mapNotNull { buildSummarySpan(content = it.content, config = config) }
            .filter { it.isNotEmpty() }
        return TeltaVelItem.TopSummaries(spans)
    }

    private suspend fun transformV2(cardInfos: List<CardSummaryInfo>): List<TeltaVelItem> {
        if (cardInfos.isEmpty()) return emptyList()
        val items = ArrayList<TeltaVelItem>()
        items.addAll(withContext(Dispatchers.Default) {
            cardInfos.mapTo(ArrayList()) { TeltaVelItem.Card(it) }
        })
        // Set after the mapping so onTopSummariesAnimationCompleted stops showing the loading
        // state once cards exist. An empty list returns early and leaves it false.
        cardInfoAndSummaryLoaded = true
        return items
    }

    private fun updateHeaderState(
        state: UiState.Content,
        greeting: Greeting,
        subGreeting: Greeting,
        animate: Boolean
    ): UiState.Content {
        val items = ArrayList<TeltaVelItem>()
        val placeholder = state.items.firstOrNull { it is TeltaVelItem.Placeholder }
        val footers = state.items.filterIsInstance<TeltaVelItem.Footer>()
        val others = state.items.filter {
            it !is TeltaVelItem.Header && it !is TeltaVelItem.Placeholder && it !is TeltaVelItem.Footer
        }
        val header = TeltaVelItem.Header(greeting, subGreeting, animate)
        // Order is kept as placeholder, header, other items, then footers; any old Header is
        // dropped so only the new one remains.
        placeholder?.let { items.add(it) }
        items.add(header)
        items.addAll(others)
        items.addAll(footers)
        return UiState.Content(items, false)
    }

    override fun createInitialState(): UiState = UiState.Loading()

    override suspend fun handleIntent(action: Intent) {
        LogUtil.d("TeltaVelViewModel", "handleIntent: $action")
        when (action) {
            is Intent.ResumeCardInfos -> resumeCardInfos()
            is Intent.LoadHeader -> {
                LogUtil.d("TeltaVelViewModel", "loadHeader begin")
                viewModelScope.launch(Dispatchers.IO) { dataSource.loadHeader(true) }
                // Top biz data is fetched only once per view model and never when all switches are
                // off; the header loads every time.
                if (!isAllSwitchDisabled && !hasDataFetched) {
                    hasDataFetched = true
                    viewModelScope.launch(Dispatchers.IO) { dataSource.fetchTopBizData() }
                } else {
                    LogUtil.i(
                        "TeltaVelViewModel",
                        "return, Turn off all settings allSwitchDisable: $isAllSwitchDisabled,has data fetched hasDataFetched: $hasDataFetched"
                    )
                }
            }
            is Intent.LoadSummary -> {
                LogUtil.i("TeltaVelViewModel", "loadSummary begin topBizDataReady: $topBizDataReady")
                if (isAllSwitchDisabled) {
                    viewModelScope.launch { dataSource.observeSettingsSwitchDataInfos() }
                    LogUtil.i(
                        "TeltaVelViewModel",
                        "collect TopBizData skip: master switch off, setting_switch_off will show"
                    )
                } else if (!topBizDataReady) {
                    // The loading state is launched as a job so the first emission in
                    // observeTopBizDataIfNeed can cancel it if it has not run yet.
                    loadingJob = viewModelScope.launch { setState { UiState.Loading() } }
                    observeTopBizDataIfNeed()
                }
            }
            is Intent.Create -> {
                val source = action.source
                dataSource.setExtras(action.extras)
                val greetingType = action.greetingType
                val displayType = action.displayType
                LogUtil.d(
                    "TeltaVelViewModel",
                    "create source: $source, greetingType:$greetingType, displayType:$displayType"
                )
                this.displayType = displayType
                viewModelScope.launch(Dispatchers.IO) { GreetingHelper.onCreate(source, greetingType) }
            }
            is Intent.LifecyclePause -> {
                isResumed = false
                // Adds the time since the last resume to the running total. If pause comes before
                // any resume, visibleStartTime is 0 and the total gets the whole epoch time.
                totalStayTime = System.currentTimeMillis() - visibleStartTime + totalStayTime
                LogUtil.i("TeltaVelViewModel", "lifecycle pause ${hashCode()}, totalStayTime:$totalStayTime")
                dataSource.pause()
            }
            is Intent.LifecycleResume -> {
                isResumed = true
                visibleStartTime = System.currentTimeMillis()
                LogUtil.i("TeltaVelViewModel", "lifecycle resume ${hashCode()}, visibleStartTime:$visibleStartTime")
                dataSource.resume(viewModelScope)
            }
            is Intent.UpdateUsername -> {
                viewModelScope.launch(Dispatchers.IO) { dataSource.updateUsername() }
            }
            is Intent.OpenSettings -> sendEffect(Effect.OpenSettings)
            is Intent.OpenDetail -> sendEffect(Effect.OpenDetail(action.data))
            is Intent.ShowGuide -> sendEffect(Effect.ShowGuide)
            is Intent.ScrollToTop -> sendEffect(Effect.ScrollToTop)
            is Intent.ScheduleExposureReport -> {
                val recyclerView = action.recyclerView
                // Delays the report 500 ms so the layout can settle. CancelExposureReport clears
                // every callback on this handler, not only these.
                handler.postDelayed({ reportBriefBizShow(recyclerView) }, 500L)
            }
            is Intent.CancelExposureReport -> handler.removeCallbacksAndMessages(null)
            is Intent.ReportExposure -> reportBriefBizShow(action.recyclerView)
        }
    }

    override fun onCleared() {
        super.onCleared()
        LogUtil.i("TeltaVelViewModel", "onCleared ${hashCode()}")
        dataSource.destroy()
    }

    fun getCardSummaryInfosJson(): String {
        val jsonArray = JSONArray()
        // Entries without a serviceId are still written, with an empty string.
        dataSource.getTopBizData().cardSummaryInfos.let { cardInfos ->
            if (cardInfos.isNotEmpty()) {
                cardInfos.forEach {
                    val jsonObject = JSONObject()
                    jsonObject.put("serviceId", it.viewInfo?.serviceInfo?.serviceId ?: "")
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
        val visibleReportList: ArrayList<Triple<String, String, String>>? =
            trace("getVisibleReportData") {
                getVisibleReportList(recyclerView)
            }
        if (visibleReportList == null) {
            LogUtil.i("TeltaVelViewModel", "resultReportList is null")
            return
        }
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
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return null
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        LogUtil.i("TeltaVelViewModel", "firstVisiblePos:$firstVisiblePosition, lastVisiblePos:$lastVisiblePosition")
        val visibleReportList = ArrayList<Triple<String, String, String>>()
        // Both positions are -1 when nothing is laid out, so the range is just -1..-1 and the
        // check below skips it; a partial -1 at one end is skipped the same way.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            if (i != -1) {
                val visible = isItemVisible(recyclerView, i)
                if (visible) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    if (viewHolder is AIFlowAdapter.CardViewHolder) {
                        val itemView = viewHolder.itemView
                        if (itemView is TeltaVelLinearLayout) {
                            val bizType = itemView.bizType
                            // reportedBizTypes lives as long as the view model, so each bizType is
                            // reported once per view model, not once per resume or scroll.
                            if (!reportedBizTypes.contains(bizType)) {
                                reportedBizTypes.add(bizType)
                                val serviceId =
                                    if (bizType == "calendar" || bizType == "ai_news") bizType
                                    else itemView.serviceId
                                visibleReportList.add(Triple(bizType, serviceId, "master"))
                                LogUtil.d("TeltaVelViewModel", "reportExposure: $bizType")
                                // Returns on the first newly seen bizType, so one call reports at
                                // most one card; later unreported cards wait for the next call.
                                // With cards A, B visible and neither reported, only A is returned
                                // now.
                                return visibleReportList
                            }
                        }
                    }
                }
            }
        }
        // Null also means every visible card was already reported, not only a missing layout
        // manager; reportBriefBizShow treats both the same and uploads nothing.
        return null
    }

    fun observeTopBizDataIfNeed() {
        // Guards against collecting the flow twice, which would run the onEach side effects twice
        // for each value.
        if (summaryObserved) {
            LogUtil.i("TeltaVelViewModel", "card summary infos has been observed")
            return
        }
        summaryObserved = true

        dataSource.getTopBizDataFlow()
            .distinctUntilChanged()
            .safeOnEach {
                loadingJob?.cancel()
                topBizDataReady = true
            }
            .launchIn(viewModelScope)
    }

    fun resumeCardInfos() {
        LogUtil.i("TeltaVelViewModel", "resumeCardInfos begin: $pendingResumeAction")
        viewModelScope.launch {
            // The action is taken and cleared inside the coroutine, so it runs at most once per
            // value set.
            pendingResumeAction?.invoke()
            pendingResumeAction = null
        }
    }


    fun onTopSummariesAnimationCompleted(isCompleted: Boolean) {
        topSummariesAnimationCompleted = isCompleted

        if (isCompleted) {
            LogUtil.d(
                "TeltaVelViewModel",
                "onTopSummariesAnimationCompleted cardInfoAndSummaryLoaded=$cardInfoAndSummaryLoaded isResumed=$isResumed"
            )
            // 当top summaries动画完成后，可以开始加载卡片信息和summary
            if (!cardInfoAndSummaryLoaded && isResumed && !isAllSwitchDisabled && contentStatus != ContentStatus.NONE) {
                summaryStartTime = System.currentTimeMillis()
                setState { UiState.Loading() }
            }
        }
    }
}
