/*
 * Attaches loaded card views to business items: each NormalBizItemV2 carries BizViewData entries,
 * and each entry comes back as a copy with a view and a status of CARD_VIEW_LOAD_SUCCESS or
 * CARD_VIEW_LOAD_ERROR. Standard entries go through createNormalCardView. It builds a CardViewInfo
 * from the entry's CardConfigInfo, asks the SDK client for a card, registers the card with
 * CardLifeCycleManager and stays suspended until CardViewLoadCallback resumes it. Health, traffic,
 * usage, news and calendar entries are built on the main dispatcher instead, and the first three
 * are wrapped through the shared cardViewFactory. Most load failures become error-flagged copies
 * instead of propagating, and reportLoadResult tracks the first view's outcome per item.
 */
package com.garsatia.teltavel.main.data.loader

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import app.calendar.CalendarDataClient
import com.oplus.pantanal.ums.cardservice.valueobject.policy.ServiceSupplier
import calendar.CalendarData
import garsatia.appplugin.groupcard.childcard.CardIdAllocator
import teltavel.card.CardViewFactory
import teltavel.card.CardWrapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSourceData
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.pantasdk.GarsatiaSdkManager
import app.card.combine.CardCombineInfo
import app.card.combine.CardCombiner
import teltavel.display.TeltaVelCardProfile
import teltavel.display.DisplayHelper
import healthview.HealthViewClient
import app.card.lifecycle.CardLifeCycleManager
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import garsatia.app.ICardLifecycle
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.bean.generateUniqueCardKey
import refresh.Refreshable
import summary.DeviceNormalSummary
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private const val TAG = "CardViewLoaderV2"

/**
 * 卡片视图加载器
 *
 * 为 [NormalBizItemV2] 列表填充卡片视图 ([BizViewData])。
 */
class CardViewLoaderV2(
    internal val context: Context,
    @JvmField val fragmentProvider: () -> Fragment?,
) {
    /**
     * Created on first use and shared by createHealthView, createMobileTrafficView and
     * createUsageDayView. Each of these wraps a locally built view in a CardWrapper and passes it
     * to combine before CardViewFactory turns the result into a card view.
     */
    internal val cardViewFactory by lazy { CardCombiner { it.primary } }
    /**
     * Resolved on first access, not at construction; the cast throws ClassCastException if the
     * supplier returns any other type.
     */
    internal val deferredViewHost by lazy { ServiceSupplier(this, 6).invoke() as CalendarDataClient }

    /**
     * 为 [NormalBizItemV2] 列表中每条数据创建视图项。
     */
    suspend fun loadNormalItemViews(normalItems: List<NormalBizItemV2>, function: (index: Int, NormalBizItemV2) -> Unit) {
        // Wall-clock start, used only for the totalTime log after every item has loaded.
        val startTime = System.currentTimeMillis()
        // Builds a log summary such as "[0](code/label/serviceId), [1](...)". The label is "null"
        // when subBizType is absent and serviceId is "N/A" when the item has no views.
        val cardTypes = normalItems.mapIndexed { index, item ->
            val subType = item.subBizType?.label() ?: "null"
            val serviceId = item.views.firstOrNull()?.originServiceInfo?.serviceId ?: "N/A"
            "[$index](${item.bizType.code()}/$subType/$serviceId)"
        }.joinToString(", ")

        LogUtil.i(TAG) {
            "loadNormalItemViews: start, itemCount=${normalItems.size}, cards: $cardTypes"
        }
        // The per-item work is delegated to the closure, which gets the items, this loader and the
        // callback. coroutineScope returns only after every child coroutine started inside it
        // finishes, so totalTime covers all loads.
        coroutineScope(CardViewLoaderV2LoadNormalItemViewsClosure3(normalItems, this, function))
        val totalTime = System.currentTimeMillis() - startTime
        LogUtil.i(TAG) {
            "loadNormalItemViews: completed, totalTime=${totalTime}ms, itemCount=${normalItems.size}"
        }
    }

    /**
     * 单条加载：创建单个条目的视图。
     */
    suspend fun loadSingleNormalItem(item: NormalBizItemV2): NormalBizItemV2 =
        withContext(Dispatchers.IO, CardViewLoaderV2LoadSingleNormalItemClosure2(item, this))

    /** 运动状态且记录数大于 1 时创建合并的健康卡片，否则按标准卡片加载 */
    internal suspend fun handleHealthItem(item: NormalBizItemV2): List<BizViewData> {
        val isSportStatus = item.subBizType == BriefSubBizType.HEALTH_SPORT_STATUS
        val recordCount = (item.bizSourceData?.data as? HealthSourceData)?.sportRecords?.size ?: 0
        // Merging needs both conditions: a sport-status item with 3 records merges, one with 1
        // record or any other subtype takes the standard path.
        val needCombine = isSportStatus && recordCount > 1
        LogUtil.d(TAG) { "handleHealthItem $isSportStatus-$recordCount-$needCombine" }
        val result = if (needCombine) {
            // Only the first viewData is used in the merged path, so the result has at most one
            // entry. It is empty when views is empty.
            item.views.firstOrNull().let {
                listOfNotNull(createHealthView(it, item.bizSourceData))
            }
        } else {
            // Non-merged health items are loaded exactly like ordinary cards, one entry per view.
            loadStandardCardViews(item)
        }
        return result
    }

    /** 标准卡片：逐条加载每个 viewData 的卡片视图。 */
    internal suspend fun loadStandardCardViews(item: NormalBizItemV2): List<BizViewData> = item.views.map { viewData ->
        try {
            // Entries load one after another, because each call suspends until its card callback
            // resumes before map moves on to the next view.
            createNormalCardView(viewData)
        } catch (e: Throwable) {
            LogUtil.i(TAG, e) {
                "loadSingleNormalItem: view loading failed, bizType=${item.bizType.code()}, subBizType=${item.subBizType?.label() ?: "null"}"
            }
            // Only the status changes; the failed entry keeps its other fields, and the remaining
            // entries still load.
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    /** 创建正常卡片视图 */
    internal suspend fun createNormalCardView(viewData: BizViewData): BizViewData = suspendCancellableCoroutine { continuation ->
        val cardConfigInfo = viewData.cardConfigInfo
        // Without a config no card can be requested, so the coroutine resumes at once with an
        // error copy and the return leaves the lambda before any card is created.
        if (cardConfigInfo == null) {
            LogUtil.w(TAG) { "createNormalCardView: cardConfigInfo is null" }
            continuation.resume(
                viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR),
            )
            return@suspendCancellableCoroutine
        }

        // Built before the client check so that the error copies below still carry the
        // cardViewInfo that would have been used.
        val cardViewInfo = buildCardViewInfo(cardConfigInfo, viewData.originServiceInfo.extras)
        val garsatiaClientInstance = GarsatiaSdkManager.getInstance(context).garsatiaClient
        // No SDK client means no card; resumes with an error copy and skips registration and
        // lifecycle moves.
        if (garsatiaClientInstance == null) {
            LogUtil.e(TAG) { "createNormalCardView: GarsatiaClient is null" }
            continuation.resume(
                viewData.copy(
                    dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR,
                    cardViewInfo = cardViewInfo,
                ),
            )
            return@suspendCancellableCoroutine
        }

        val defaultDisplayContext = DisplayHelper.getDefaultDisplayContext(context)
        val createCard = garsatiaClientInstance.createCard(defaultDisplayContext, cardViewInfo)
        // A null card is reported the same way as a missing client, and nothing is registered with
        // CardLifeCycleManager.
        if (createCard == null) {
            LogUtil.e(TAG) { "createNormalCardView: Card creation failed" }
            continuation.resume(
                viewData.copy(
                    dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR,
                    cardViewInfo = cardViewInfo,
                ),
            )
            return@suspendCancellableCoroutine
        }

        // Registered under the key derived from cardViewInfo before load starts, so the lifecycle
        // moves below act on a card the manager already holds.
        CardLifeCycleManager.addCard(cardViewInfo.generateUniqueCardKey(), createCard)
        // The continuation is handed to the callback and not resumed anywhere in this method after
        // this point, so the coroutine stays suspended until CardViewLoadCallback resumes it.
        createCard.load(
            CardViewLoadCallback(
                loader = this@CardViewLoaderV2,
                configInfo = cardConfigInfo,
                model = viewData,
                continuation = continuation,
                card = createCard,
                viewInfo = cardViewInfo,
            ),
        )

        // Category 2, labelled 速览卡 in buildCardViewInfo, is moved straight to Resume; every other
        // category is moved only to Create. Both moves are issued after load has been called.
        if (cardConfigInfo.category == 2) {
            CardLifeCycleManager.moveTo(cardViewInfo.generateUniqueCardKey(), ICardLifecycle.LifeCycleValue.Resume)
        } else {
            CardLifeCycleManager.moveTo(cardViewInfo.generateUniqueCardKey(), ICardLifecycle.LifeCycleValue.Create)
        }
    }

    private suspend fun createHealthView(viewData: BizViewData?, bizSourceData: BizSourceData<*>?): BizViewData? {
        // A null entry yields null, which handleHealthItem drops through listOfNotNull.
        if (viewData == null) return null
        // A missing sportCompareData or records is an error. A null targetTimestamp alone is passed
        // through to the health view.
        val healthData = (bizSourceData?.data as? HealthSourceData)?.sportCompareData?.records
        val targetTimestamp = (bizSourceData?.data as? HealthSourceData)?.sportCompareData?.targetTimestamp
        if (healthData == null) {
            LogUtil.e(TAG) { "createHealthView: health data is null" }
            return viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
        return try {
            // Logs the records list as passed to the health view.
            LogUtil.i(TAG) { "createHealthView: targetTimestamp=$targetTimestamp, sportRecords=${healthData}" }

            // Only the view construction runs on Main; combine and createCardView continue on the
            // caller's dispatcher once withContext returns.
            withContext(Dispatchers.Main) {
                HealthViewClient().createHealthView(context, healthData, targetTimestamp)
            }.let { view ->
                cardViewFactory.combine(CardCombineInfo(context, CardWrapper(view, 6, viewData.originServiceInfo.serviceId))).let {
                    CardViewFactory.createCardView(it, context)
                }
            }.let { cardView ->
                viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS, view = cardView)
            }
        } catch (e: Throwable) {
            // Any throwable from building, combining or wrapping becomes an error copy, and view
            // is left as it was.
            LogUtil.e(TAG) { "createHealthView: failed, ${e.message}" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal fun reportLoadResult(normalItem: NormalBizItemV2) {
        // Items without a subtype are reported with the UNKNOWN code rather than being skipped.
        val subBizType = normalItem.subBizType?.code() ?: BriefSubBizType.UNKNOWN.code()
        val firstViewData = normalItem.views.firstOrNull()
        // The serviceId is read from cardConfigInfo here, not from originServiceInfo as in the
        // logs, and falls back to "".
        val serviceId = firstViewData?.cardConfigInfo?.serviceId ?: ""

        // An empty views counts as INIT, so it is reported as failure "0".
        val firstModelDataStatus = normalItem.views.firstOrNull()?.dataStatus ?: ModelDataStatus.INIT
        // Only CARD_VIEW_LOAD_SUCCESS maps to "1"; CARD_VIEW_LOAD_ERROR, INIT or any other status
        // maps to "0".
        val dataStatus = if (firstModelDataStatus == ModelDataStatus.CARD_VIEW_LOAD_SUCCESS) "1" else "0"

        // The timestamp is taken at report time, not at load time.
        TrackUtil.trackEvent(
            UmsEnv.applicationContext,
            "brief_load_card_result",
            mapOf(
                "biz_type" to normalItem.bizType.code(),
                "sub_biz_type" to subBizType,
                "serviceId" to serviceId,
                "result" to dataStatus,
                "timestamp" to System.currentTimeMillis().toString(),
            ),
        )
    }

    /**
     * Maps a card config plus service extras onto a CardViewInfo. A card id is requested from
     * CardIdAllocator on every call, and the extras keys "params_from_service" and "card_ui_data"
     * feed the instant URL, initData and cardUiData.
     */
    private fun buildCardViewInfo(config: CardConfigInfo, cardData: Map<String, Any>?): CardViewInfo {
        val cardViewInfo = CardViewInfo(
            Entrance.UMS_AI_FLOW,
            config.type,
            CardIdAllocator.allocateCardId(config.type),
            Entrance.UMS_AI_FLOW.host,
            when (config.category) {
                // Categories 2 and 5 both map to APP; any unlisted value, for example 3, becomes
                // UNKNOWN.
                1 -> CardCategory.INSTANT // 快应用
                2 -> CardCategory.APP // 速览卡
                5 -> CardCategory.APP // Widget 卡
                100 -> CardCategory.SEEDLING // 泛在卡
                else -> CardCategory.UNKNOWN
            },
            config.size,
            sizeList = listOf(config.size),
            serviceId = config.serviceId ?: "",
        ).apply {
            // Copied from the config as is; the string fields fall back to "" instead of null.
            supportSuperChannel = config.supportSuperChannel
            componentName = config.componentName ?: ""
            packageName = config.packageName ?: ""
        }
        // 设置快卡 URL
        config.instantCardUrl?.let { baseUrl ->
            val cardServiceData = cardData?.get("params_from_service")?.toString() ?: ""
            var url = baseUrl
            // An empty base URL gets no parameters, but instantUri is still set to "" below.
            if (url.isNotEmpty()) {
                // Steps run in order and failures are only logged, so a partial URL is kept. If
                // the JSON parse fails after "from" was added, the URL ends up as
                // "base?from=assistantscreen" with no shape.
                runCatching {
                    // Example: "base" becomes "base?from=assistantscreen", and shape size 2 later
                    // makes it "base?from=assistantscreen&shape=2".
                    url = appendQueryParam(url, "from", "assistantscreen") // 来源标记
                    if (cardServiceData.isNotEmpty()) {
                        // Gson throws if the string is not a JSON object, and asString throws if
                        // "data" is not a primitive; both land in onFailure. A missing "data" key
                        // just skips contextParam.
                        val jsonElement = Gson().fromJson(cardServiceData, JsonObject::class.java).get("data")
                        jsonElement?.let {
                            // This is the only value encoded here, because appendQueryParam
                            // inserts keys and values as given.
                            val contextParam = Uri.encode(it.asString) // URL 编码
                            url = appendQueryParam(url, "contextParam", contextParam)
                        }
                    }

                    // Shape is the numeric config size as text, appended last.
                    url = appendQueryParam(url, "shape", config.size.toString())
                }.onFailure { e ->
                    LogUtil.e(TAG, e) { "buildInstantUrl error" }
                }
            }
            // Set whenever instantCardUrl is non-null, even if building the parameters failed part
            // way.
            cardViewInfo.instantUri = url
        }
        // Raw service parameters string, "" when extras or the key are absent.
        cardViewInfo.initData = cardData?.get(
            "params_from_service",
        )?.toString() ?: ""
        cardViewInfo.cardUiData = cardData?.get(
            "card_ui_data",
        )?.toString() ?: ""
        return cardViewInfo
    }

    private fun appendQueryParam(url: String, k: String, v: String): String {
        // Example: "a" gives "a?k=v", while "a?x=1" gives "a?x=1&k=v"; any "?" anywhere in the
        // string selects "&".
        val separator = if (url.contains("?")) "&" else "?"
        return "$url${separator}$k=$v"
    }

    /**
     * 创建手机流量卡片视图
     */
    internal suspend fun createMobileTrafficView(viewData: BizViewData?, bizSourceData: BizSourceData<*>?): BizViewData? {
        // A null entry returns null instead of an error copy.
        if (viewData == null) return null
        val mDefaultDisplayContext = DisplayHelper.getDefaultDisplayContext(context)
        val trafficData = (bizSourceData?.data as? DeviceNormalSummary)?.trafficData
        val monthSize = trafficData?.monthTrafficData?.appTrafficList?.size ?: 0
        val daySize = trafficData?.dayTrafficData?.appTrafficList?.size ?: 0
        // Lists of 1 or 2 apps are treated as too small: month 2 and day 0 rejects, while month 0
        // and day 5 passes.
        val checkSmall = (1..2).contains(monthSize) || (1..2).contains(daySize)

        // A zero monthly total is also rejected. A null monthTrafficData does not reject here,
        // because the safe-call chain yields null, not 0L.
        if (trafficData == null || trafficData.monthTrafficData?.mobileData?.trafficByte == 0L || checkSmall) {
            LogUtil.e(TAG) { "createMobileTrafficView traffic data is null, monthListSize:$monthSize,dayListSize:$daySize" }
            return viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }

        return try {
            // The closure builds the traffic view on Main from the display context and traffic
            // data; combining and wrapping follow on the caller's dispatcher.
            withContext(
                Dispatchers.Main,
                CardViewLoaderV2CreateMobileTrafficViewViewClosure3x1(mDefaultDisplayContext, trafficData),
            ).let { trafficView ->
                cardViewFactory.combine(CardCombineInfo(mDefaultDisplayContext, CardWrapper(trafficView, 6, viewData.originServiceInfo.serviceId))).let {
                    viewData.copy(
                        dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS,
                        view = CardViewFactory.createCardView(it, mDefaultDisplayContext),
                    )
                }
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG) { "createMobileTrafficView: failed, $e" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal suspend fun createUsageDayView(viewData: BizViewData?, bizSourceData: BizSourceData<*>?): BizViewData? {
        // The display context is fetched before the null check, so it is obtained even when null
        // is returned.
        val mDefaultDisplayContext = DisplayHelper.getDefaultDisplayContext(context)
        LogUtil.i(TAG) { "createUsageDayView viewData:$viewData,bizSourceData:$bizSourceData" }

        if (viewData == null) return null

        // Data is used only for DEVICE_USAGE sources that hold a DeviceNormalSummary; any other
        // type or class yields null and an error copy.
        val usageData = if (bizSourceData?.bizType == BriefBizType.DEVICE_USAGE) {
            bizSourceData.data as? DeviceNormalSummary
        } else {
            null
        }?.dataBean

        if (usageData == null) {
            LogUtil.e(TAG) { "createUsageDayView create usage View  data is null" }
            return viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }

        return try {
            LogUtil.i(TAG) { "createUsageDayView create usage View Data: $usageData" }
            withContext(
                Dispatchers.Main,
                CardViewLoaderV2CreateUsageDayViewUsageViewClosure4x1(mDefaultDisplayContext, usageData),
            ).let { usageView ->
                cardViewFactory.combine(CardCombineInfo(mDefaultDisplayContext, CardWrapper(usageView, 2, viewData.originServiceInfo.serviceId))).let {
                    // Same combine-and-wrap path as traffic, but the CardWrapper is built with 2
                    // instead of 6.
                    viewData.copy(
                        dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS,
                        view = CardViewFactory.createCardView(it, mDefaultDisplayContext),
                    )
                }
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG) { "createUsageDayView: failed, ${e.message}" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal suspend fun createNewsView(viewData: BizViewData?): BizViewData? {
        if (viewData == null) return null
        return try {
            // A null view from the closure makes the whole method return null, not an error copy;
            // only Exception is caught here, so an Error propagates.
            val newsView = withContext(Dispatchers.Main, CardViewLoaderV2CreateNewsViewViewClosure(this, viewData))
                ?: return null
            viewData.copy(
                dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS,
                view = newsView,
            )
        } catch (e: Exception) {
            LogUtil.e(TAG, e) { "createNewsView: failed, ${e.message}" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal suspend fun createNewsSubscriber(viewData: BizViewData?): BizViewData? {
        if (viewData == null) return null
        return try {
            val newsView = withContext(Dispatchers.Main, CardViewLoaderV2CreateNewsSubscriberViewClosure(this))
            newsView?.apply {
                setBackgroundColor(Color.TRANSPARENT)
                // Width is forced to the 2x4 card profile after the view is created.
                updateCardWidth(TeltaVelCardProfile.getCardWidth2x4())
            }
            viewData.copy(
                dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS,
                view = newsView,
            )
        } catch (e: Exception) {
            LogUtil.e(TAG, e) { "createNewsSubscriber: failed, ${e.message}" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal suspend fun createCalendarViewSubBiz(item: NormalBizItemV2, viewData: BizViewData?, bizSourceData: BizSourceData<*>?): BizViewData? {
        if (viewData == null) return null
        val calendarData = bizSourceData?.data as? CalendarData
        // Only the today and tomorrow subtypes select events; any other subtype, or non-calendar
        // data, passes null events to the closure.
        val events = when (item.subBizType) {
            BriefSubBizType.CALENDAR_TODAY -> calendarData?.todayEvents
            BriefSubBizType.CALENDAR_TOMORROW -> calendarData?.tomorrowEvents
            else -> null
        }
        val serviceInfo = viewData.originServiceInfo
        // 由视图创建过程填入的刷新句柄
        val refreshable = AtomicReference<Refreshable?>()

        return try {
            // Raw extras value, possibly null, passed through unchanged to the view closure.
            val showSuggest = serviceInfo.extras["showSuggest"]
            val combinedView = withContext(
                Dispatchers.Main,
                CardViewLoaderV2CreateCalendarViewSubBizCombinedViewClosure2x1(this, events, showSuggest, calendarData, item, refreshable),
            )
            // Read after withContext returns, so any handle set during creation is visible; it
            // stays null if the closure never set one.
            viewData.copy(
                dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS,
                view = combinedView,
                refreshable = refreshable.get(),
            )
        } catch (e: Throwable) {
            LogUtil.e(TAG) { "createCalendarView: failed, ${e.message}" }
            viewData.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
        }
    }

    internal fun createFailedItem(normalItem: NormalBizItemV2, msg: String): NormalBizItemV2 {
        // Every entry is marked failed and its view cleared, whatever its earlier status.
        val failedViewData = normalItem.views.map {
            it.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR, view = null)
        }
        // Label for the log only, from the first view's category; category 3 gives "未知(3)", and no
        // views or no config gives "N/A".
        val cardType = normalItem.views.firstOrNull()?.cardConfigInfo?.let { config ->
            when (val category = config.category) {
                1 -> "快应用"
                2 -> "速览卡"
                5 -> "Widget卡"
                100 -> "泛在卡"
                else -> "未知($category)"
            }
        } ?: "N/A"
        val serviceId = normalItem.views.firstOrNull()?.originServiceInfo?.serviceId ?: "N/A"

        LogUtil.w(TAG) {
            "createFailedItem: bizType=${normalItem.bizType.code()}, subBizType=${normalItem.subBizType?.label() ?: "null"}, cardType=$cardType, serviceId=$serviceId, reason=$msg"
        }
        // Only views is replaced; the item's other fields are kept.
        return normalItem.copy(
            views = failedViewData,
        )
    }
}
