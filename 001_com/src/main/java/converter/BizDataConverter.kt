/*
 * Turns business flow records into display models: normal items with their lists of views, and a
 * top-card model with summary texts. Services are first filtered by the card sizes they support.
 * Then createViews calls createViewData once per accepted size, and createViewData looks up a card
 * config in cardConfigManager. Each normal item carries its views sorted by service score, highest
 * first. The top model keeps size-1 cards plus at most five summaries. The converter's only shared
 * state is cardConfigManager, which it reads but never changes.
 */
package converter

import android.util.Log
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BizSummary
import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.ViewSizeType
import com.garsatia.teltavel.main.data.TopBizCardModelV2
import com.garsatia.teltavel.main.data.TopBizCombineModelV2
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import app.log.AppLogger

/**
 * Converts business flow data into normal and top business items.
 */
class BizDataConverter(val cardConfigManager: CardConfigDataManager) {
    companion object {
        private const val TAG = "BizDataConverterV2"

        /**
         * Size 1 is the one card size accepted for top cards. convertToTopBizCombineModel also
         * passes the literal 1 to createViewData, so a change here must be matched there.
         */
        @JvmField
        val topSizes = listOf(1)

        /**
         * Sizes accepted for normal views. Both hasSupportedSize and createViews filter against
         * this list, so a size outside it produces no view.
         */
        @JvmField
        val supportedSizes = listOf(1, 2, 3)

        /**
         * Mapper layer: Build BizSummary from SummaryResult
         */
        @JvmStatic
        fun buildSummary(
            summaryResult: SummaryResult,
            bizType: BriefBizType,
            subBizType: BriefSubBizType?,
            score: Double
        ): BizSummary {
            // If localSummary or its content is null, the text becomes "". The top-model path
            // removes empty texts later, but the normal-item paths keep them.
            return BizSummary(
                text = summaryResult.localSummary?.content ?: "",
                bizType = bizType,
                summaryFlow = summaryResult.summaryFlow,
                subBizType = subBizType,
                score = score
            )
        }

        @JvmStatic
        fun BriefServiceInfo.hasSupportedSize(): Boolean {
            // This is true when at least one declared size is in supportedSizes. For example, [4,
            // 2] gives true, while [4] or an empty list gives false.
            return supportCardSizes.any { supportedSizes.contains(it) }
        }
    }

    /**
     * 将单个子业务转换为业务条目
     */
    fun convertSubBizToItem(
        bizData: BizFlowItem<*>,
        subBizType: BriefSubBizType
    ): NormalBizItemV2? {
        // Builds one item for a single sub-business and returns null in three cases: no summary
        // for it, no service with a supported size, or no view created. The same steps appear
        // inline in the sub-business branch of convertToNormalBizItems, so changes to these rules
        // belong in both places.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSubBizToItem: bizType=${bizData.sourceData.bizType.code}, subBizType=${subBizType.code}", false, "", false, 1, false, null)
        
        // The summary is checked before any service is looked at, so a missing summary stops the
        // work before config lookups run.
        val subBizSummary = bizData.subBizSummaries[subBizType] ?: run {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSubBizToItem: no summary for subBiz=${subBizType.code}", false, "", false, 1, false, null)
            return null
        }
        
        // 获取该子业务类型下的服务列表
        val services = bizData.decision?.subServiceMap?.get(subBizType)
            ?.filter { it.hasSupportedSize() }
            ?.takeIf { it.isNotEmpty() } ?: run {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSubBizToItem: no valid services for subBiz=${subBizType.code}", false, "", false, 1, false, null)
            return null
        }

        // 在最底层创建 ViewData 列表，并按照 Priority 降序排列
        val viewDataList = services.flatMap { service -> createViews(service, bizData) }
            .sortedByDescending { it.priority }
        
        // The list can be empty even when services exist, because createViewData drops any size
        // with no card config unless the service type is 99. For example, a single service
        // offering only size 2 with no matching config ends here.
        if (viewDataList.isEmpty()) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSubBizToItem: no valid views for subBiz=${subBizType.code}", false, "", false, 1, false, null)
            return null
        }
        
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSubBizToItem: created item for subBiz=${subBizType.code}, viewCount=${viewDataList.size}", false, "", false, 1, false, null)
        
        // The summary score is fixed at 0.0 here. The item priority comes from the sub-business
        // sortOrder, not from service scores.
        return NormalBizItemV2(
            originCandidateBiz = bizData.candidate,
            bizType = bizData.sourceData.bizType,
            subBizType = subBizType,
            summary = buildSummary(subBizSummary, bizData.sourceData.bizType, subBizType, 0.0),
            views = viewDataList, // 直接携带 View 数据
            bizSourceData = bizData.sourceData,
            extra = null,
            priority = subBizType.sortOrder
        )
    }

    /**
     * 转换正常业务
     */
    fun convertToNormalBizItems(
        normalBizList: List<BizFlowItem<*>>
    ): ArrayList<NormalBizItemV2> {
        // Each input record can add zero, one or several items. Records are processed in input
        // order, and each record's items are appended as a block.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertToNormalBizItemsV2: start, bizCount=${normalBizList.size}", false, "", false, 1, false, null)
        
        return normalBizList.flatMapTo(ArrayList()) { bizFlowItem ->
            if (bizFlowItem.supportSubBiz) {
                // --- 子业务模式：分发数据到子列表 ---
                val subBizSummaries = bizFlowItem.subBizSummaries
                // If decision or its subServiceMap is null, every sub-business of this record
                // falls into the "no valid services" case below and is skipped.
                val serviceMap = bizFlowItem.decision?.subServiceMap

                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSubBizItems: bizType=${bizFlowItem.sourceData.bizType.code}, subBizCount=${subBizSummaries.size}", false, "", false, 1, false, null)
                
                // The loop runs over the summary map, so a sub-business that has services but no
                // summary never yields an item here.
                subBizSummaries.mapNotNull { (subBizType, subBizSummary) ->
                    val services = serviceMap?.get(subBizType)
                        ?.filter { it.hasSupportedSize() }
                        ?.takeIf { it.isNotEmpty() } ?: run {
                        if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSubBizItems: no valid services for subBiz=${subBizType.code}", false, "", false, 1, false, null)
                        // This skips only the current sub-business; the other sub-businesses of
                        // the same record still go on.
                        return@mapNotNull null
                    }
                    
                    // 在最底层创建 ViewData 列表，并按照 Priority 降序排列
                    val viewDataList = services.flatMap { service -> createViews(service, bizFlowItem) }
                        .sortedByDescending { it.priority }
                    
                    // An empty view list drops the sub-business, just as convertSubBizToItem does.
                    if (viewDataList.isNotEmpty()) {
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSubBizItems: created item for subBiz=${subBizType.code}, viewCount=${viewDataList.size}", false, "", false, 1, false, null)
                        
                        // The sortedBy below orders these items by sortOrder ascending. Ties keep
                        // the map's iteration order because the sort is stable.
                        NormalBizItemV2(
                            originCandidateBiz = bizFlowItem.candidate,
                            bizType = bizFlowItem.sourceData.bizType,
                            subBizType = subBizType,
                            summary = buildSummary(subBizSummary, bizFlowItem.sourceData.bizType, subBizType, 0.0),
                            views = viewDataList, // 直接携带 View 数据
                            bizSourceData = bizFlowItem.sourceData,
                            extra = null,
                            priority = subBizType.sortOrder
                        )
                    } else {
                        if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSubBizItems: no valid views for subBiz=${subBizType.code}", false, "", false, 1, false, null)
                        null
                    }
                }.sortedBy { it.priority }
            } else {
                // --- 单业务模式：构建 View 数据 ---
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSingleBizItem: bizType=${bizFlowItem.sourceData.bizType.code}", false, "", false, 1, false, null)
                
                // Single mode reads normalServices instead of the sub-service map. A null
                // decision, a null list or a list with no supported size all lead to the warning
                // branch.
                val services = bizFlowItem.decision?.normalServices
                    ?.filter { it.hasSupportedSize() }
                    ?.takeIf { it.isNotEmpty() }
                val item = if (services != null) {
                    // 在最底层创建 ViewData 列表，并按照 Priority 降序排列
                    val viewDataList = services.flatMap { service -> createViews(service, bizFlowItem) }
                        .sortedByDescending { it.priority }
                    
                    if (viewDataList.isEmpty()) {
                        if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSingleBizItem: no valid views for bizType=${bizFlowItem.sourceData.bizType.code}", false, "", false, 1, false, null)
                        null
                    } else {
                        // The summary is checked only after views have been built. A record with
                        // views but no normalSummary is therefore still dropped, and its config
                        // lookups were done for nothing.
                        val summary = bizFlowItem.normalSummary
                        if (summary != null) {
                            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertSingleBizItem: created item, viewCount=${viewDataList.size}", false, "", false, 1, false, null)
                            
                            // Single-mode items have no sub-business and a fixed priority of 0.
                            NormalBizItemV2(
                                originCandidateBiz = bizFlowItem.candidate,
                                bizType = bizFlowItem.sourceData.bizType,
                                subBizType = null,
                                summary = buildSummary(summary, bizFlowItem.sourceData.bizType, null, 0.0),
                                views = viewDataList, // 直接携带 View 数据
                                bizSourceData = bizFlowItem.sourceData,
                                extra = null,
                                priority = 0
                            )
                        } else {
                            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSingleBizItem: no summary for bizType=${bizFlowItem.sourceData.bizType.code}", false, "", false, 1, false, null)
                            null
                        }
                    }
                } else {
                    if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "convertSingleBizItem: no valid services for bizType=${bizFlowItem.sourceData.bizType.code}", false, "", false, 1, false, null)
                    null
                }
                
                // Wraps the result as a list of zero or one item so that it fits the outer
                // flatMapTo.
                listOfNotNull(item)
            }
        }.also {
            // The done log runs through also, so the returned ArrayList itself is unchanged.
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertToNormalBizItemsV2: done, itemCount=${it.size}", false, "", false, 1, false, null)
        }
    }

    /**
     * 转换置顶业务集合
     */
    fun convertToTopBizCombineModel(
        topBizList: List<BizFlowItem<*>>
    ): TopBizCombineModelV2 {
        // Builds cards only for records whose topServices include size 1. Summaries, by contrast,
        // come from every record in the input.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertToTopBizCombineModelV2: start, bizCount=${topBizList.size}", false, "", false, 1, false, null)
        
        // 1. 筛选含有置顶尺寸服务的 TOP 业务
        val filteredBizList = topBizList.filter { bizFlowItem ->
            val hasValid = bizFlowItem.decision?.topServices?.any { it.supportCardSizes.any { size -> topSizes.contains(size) } } == true
            // The comparison with true turns a null decision or a null topServices into false, so
            // those records are filtered out.
            if (!hasValid && AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "hasValidTopService: false, bizType=${bizFlowItem.sourceData.bizType.code}", false, "", false, 1, false, null)
            hasValid
        }

        // 2. 为筛选后的业务构建置顶卡片
        val filteredBizCardList = filteredBizList.flatMap { bizFlowItem ->
            val topServices = bizFlowItem.decision?.topServices
            // topServices is read again here, so the null check is needed even though the filter
            // above already passed.
            if (topServices != null) {
                // Each top service with size 1 yields at most one card, and only when
                // createViewData finds a config or the service type is 99. Cards from all records
                // are pooled and sorted by service score, highest first, so records can
                // interleave.
                topServices
                    .filter { it.supportCardSizes.any { size -> topSizes.contains(size) } }
                    .mapNotNull { service ->
                        createViewData(service, 1)?.let { viewData ->
                            TopBizCardModelV2(
                                originCandidateBiz = bizFlowItem.candidate,
                                bizType = bizFlowItem.sourceData.bizType,
                                subBizType = null,
                                viewData = viewData,
                                priority = service.score,
                                metadata = emptyMap()
                            )
                        }
                    }
            } else emptyList()
        }.sortedByDescending { it.priority }

        // 3. 构建总结列表（最多 5 条）
        val summaryList = topBizList
            .mapNotNull { bizFlowItem ->
                bizFlowItem.topSummary?.let { summaryResult ->
                    buildSummary(
                        summaryResult = summaryResult,
                        bizType = bizFlowItem.sourceData.bizType,
                        subBizType = null,
                        // 总结来自全部置顶业务，与是否生成卡片无关
                        score = bizFlowItem.candidate.bizScore
                    )
                }
            }
            .filter { it.text.isNotEmpty() }
            .sortedByDescending { it.score }
            .take(5)

        // Empty summary texts are removed before take(5). For example, seven summaries with two
        // empty ones leave five, ordered by the candidate bizScore, highest first.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.debug(TAG, "convertToTopBizCombineModelV2: done, cards=${filteredBizCardList.size}, summaries=${summaryList.size}", false, "", false, 1, false, null)
        return TopBizCombineModelV2(filteredBizCardList, summaryList)
    }

    /**
     * 创建视图数据
     */
    fun createViewData(
        service: BriefServiceInfo,
        viewSizeType: Int
    ): BizViewData? {
        // 查找 serviceId 和尺寸对应的 CardConfigInfo
        val serviceId = service.serviceId
        // The first lookup searches the loaded config list for the first entry matching both
        // serviceId and size. A null cardConfigsData or a null list skips straight to the
        // fallback.
        var cardConfigInfo = cardConfigManager.cardConfigsData?.cardConfigList?.find {
            it.serviceId == serviceId && it.size == viewSizeType
        }
        
        if (cardConfigInfo != null) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "CardConfigDataManager", "")) AppLogger.debug("CardConfigDataManager", "[queryCardConfigByServiceId] Found service ID and size config from cardConfigsData ", false, "", false, 1, false, null)
        } else {
            // 如果没找到，就从缓存里找
            cardConfigInfo = cardConfigManager.queryCardConfigByServiceId(serviceId, true)?.find {
                it.size == viewSizeType
            }
            // The fallback asks the manager for all configs of this serviceId and keeps the first
            // one whose size matches.
            if (cardConfigInfo != null) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "CardConfigDataManager", "")) AppLogger.debug("CardConfigDataManager", "[queryCardConfigByServiceId] Found service ID and size config from serviceIdToCardConfigCache", false, "", false, 1, false, null)
            }
        }
        // 类型为 99 的服务即使没有配置也会创建视图数据
        if (cardConfigInfo == null && service.serviceType != 99) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) AppLogger.warn(TAG, "createViewDataPlaceholder: no config found, serviceId=${service.serviceId}, size=$viewSizeType", false, "", false, 1, false, null)
            // A null result here makes createViews and the top-card builder drop this size.
            return null
        }
        // The viewId joins the service id and size, so a service with id 42 at size 2 gets "42_2".
        // A size with no ViewSizeType entry maps to CUSTOM. For a type-99 service with no config,
        // cardConfigInfo stays null. View, card and view info start as null, with status INIT and
        // the priority copied from service.score.
        return BizViewData(
            viewId = "${service.serviceId}_$viewSizeType",
            view = null,
            viewSizeType = ViewSizeType.values().find { it.size == viewSizeType } ?: ViewSizeType.CUSTOM,
            card = null,
            cardConfigInfo = cardConfigInfo,
            originServiceInfo = service,
            cardViewInfo = null,
            priority = service.score,
            dataStatus = ModelDataStatus.INIT,
            refreshable = null,
        )
    }

    /**
     * Intermediate layer: Create ViewData list from a BriefServiceInfo
     */
    fun createViews(service: BriefServiceInfo, bizData: BizFlowItem<*>): ArrayList<BizViewData> {
        // Sizes keep the order of supportCardSizes, and unsupported ones are dropped: [3, 5, 1]
        // tries 3 and then 1. A duplicate size is tried twice and can give two views with the same
        // viewId.
        return service.supportCardSizes
            .filter { it in supportedSizes }
            .mapNotNullTo(ArrayList()) { size ->
                createViewData(service, size)
            }
    }
}
