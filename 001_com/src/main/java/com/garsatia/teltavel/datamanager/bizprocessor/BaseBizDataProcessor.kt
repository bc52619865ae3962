/*
 * Runs one candidate business item through a fixed pipeline: fetch its source data, get a service
 * decision, build the top summary, then build the normal summary, which is either a single summary
 * or a per-sub-business map. The result is bundled into a BizFlowItem. Subclasses supply the
 * fetcher, the decision provider, the two summary extractors and the card aggregator, and
 * supportsSubBiz() decides which decision and summary calls are used. Each step logs through
 * AppLogger under a tag built from getBizName(). Most failures are logged and become null or empty
 * results rather than exceptions. getCardSummary reuses the same fetch step for card rendering,
 * looking the request up in the GroupManager cache.
 */
package com.garsatia.teltavel.datamanager.bizprocessor

import android.content.Context
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBizProcessor
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.DecisionFlag
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.datamanager.api.BizComponent
import app.teltavel.sync.GroupManager
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizDataProcessor
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * TeltaVel 业务数据处理统一抽象基类。
 *
 * <p>统一抽象各业务域在候选业务构建后的完整处理链路，自动完成：</p>
 * <ol>
 *   <li>业务数据抓取</li>
 *   <li>服务决策</li>
 *   <li>首页摘要生成</li>
 *   <li>普通摘要生成</li>
 *   <li>业务卡片摘要生成</li>
 * </ol>
 *
 * <p>各业务 Processor 只需要提供下面这些业务特化实现：</p>
 * <ul>
 *   <li>数据来源（{@link BizSourceFetcher}）</li>
 *   <li>服务决策（{@link ServiceDecision}）</li>
 *   <li>摘要提取（{@link SummaryExtractor}）</li>
 *   <li>卡片聚合（{@link BizAggregator}）</li>
 * </ul>
 *
 * <p>摘要生成说明：</p>
 * <ul>
 *   <li>首页摘要通过 {@link #getTopSummaryProvider()} 生成</li>
 *   <li>普通摘要通过 {@link #getNormalSummaryProvider()} 生成</li>
 *   <li>日程（{@link CalendarBizProcessor}）支持子业务拆分，可生成多个子业务摘要</li>
 * </ul>
 *
 * <p><strong>开发说明：</strong></p>
 * <p>当前暴露完整处理链路中间结果返回，便于业务侧定制化处理中间结果。</p>
 *
 * <p><strong>线程安全：</strong></p>
 * <ul>
 *   <li>{@link #getLogTag()} 为纯计算过程，线程安全</li>
 *   <li>{@link #process(BriefCandidateBiz)} 为协程挂起函数，不阻塞线程</li>
 * </ul>
 *
 * @see BizFlowItem
 * @see CalendarBizProcessor
 */
abstract class BaseBizDataProcessor<T>(
    /**
     * 系统上下文。
     */
    val context: Context
) : BizDataProcessor<T>, BizComponent {

    /**
     * Besides the interface contract, getCardSummary uses this as the key to find the cached
     * candidate request in GroupManager.
     */
    abstract override fun getBizType(): BriefBizType

    /**
     * 获取当前业务处理使用的日志 TAG。
     *
     * <p>TAG 由固定前缀与业务名称拼接而成。</p>
     *
     * @return 业务日志 TAG
     */
    fun getLogTag(): String {
        // Built again on every call, with no caching; for example, getBizName() returning
        // "Calendar" gives the tag "BBDP_Calendar".
        return PREFIX_BIZ_PROCESSOR + getBizName()
    }

    /**
     * 获取业务名称。
     *
     * @return 业务名称
     */
    abstract fun getBizName(): String

    /**
     * 获取业务数据来源提供者。
     *
     * <p>用于读取该业务的数据来源。</p>
     *
     * @return 业务数据来源提供者
     */
    abstract fun getSourceDataProvider(): BizSourceFetcher<T>

    /**
     * 获取首页摘要生成器。
     *
     * @return 首页摘要生成器
     */
    abstract fun getTopSummaryProvider(): SummaryExtractor<T>

    /**
     * 获取普通摘要生成器。
     *
     * <p>也用于生成子业务摘要。</p>
     *
     * @return 普通摘要生成器
     */
    abstract fun getNormalSummaryProvider(): SummaryExtractor<T>

    /**
     * 获取业务决策提供者。
     *
     * @return 业务决策提供者，可为 null
     */
    abstract fun getDecisionProvider(): ServiceDecision<T>?

    /**
     * 获取业务卡片聚合器。
     *
     * <p>用于生成卡片摘要。</p>
     *
     * @return 卡片聚合器
     */
    abstract fun getCardSummaryGenerator(): BizAggregator<T>

    /**
     * 当前业务是否支持子业务。
     *
     * <p>默认仅日程支持，其它业务如需支持子业务，覆写本方法返回 true 即可。</p>
     *
     * @return true 表示支持子业务
     */
    open fun supportsSubBiz(): Boolean {
        // The is-check also matches subclasses of CalendarBizProcessor. process,
        // getBizDecisionResult and BizFlowItem each call this separately, so an override must
        // return the same value every time for one item to be consistent.
        return this is CalendarBizProcessor
    }

    /**
     * Steps run strictly in order because each one feeds the next: the source data feeds the
     * decision, and both feed every summary. Only a missing source, a non-cancellation Exception,
     * or a Throwable from one of the provider getters (which are called outside the helpers' try
     * blocks) makes the result null. A null decision or null summaries still produce an item.
     */
    override suspend fun process(request: BriefCandidateBiz): BizFlowItem<T>? {
        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        // Every log call is guarded by shouldPrint, so the format arguments, including toString of
        // the results, are only built when that level and tag will be printed.
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            AppLogger.debug(TAG, PROCESS_BEGIN.format(request.bizType.code()), false, "", false, 1, false, null)
        }
        // A single start time is used for all step logs, so each reported cost is cumulative since
        // process began, not the time of that step alone.
        val startTime = System.currentTimeMillis()
        try {
            // The PAGE caller type separates this path from getCardSummary, which passes CARD to
            // the same fetcher.
            val bizSourceData = getBizSourceData(request, BizSourceCallerType.PAGE)  //抓取业务数据
            // No source data means no decision and no summaries are tried; the whole item is
            // dropped as null.
            if (bizSourceData == null) {
                if (logPrinter.shouldPrint(Log.WARN, TAG, PRINTER_SUFFIX)) {
                    AppLogger.warn(TAG, PROCESS_GET_SOURCE_DATA_FAILED.format(request.bizType.code()), false, "", false, 1, false, null)
                }
                return null
            }
            if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                AppLogger.debug(TAG, PROCESS_GET_SOURCE_DATA_DONE.format(request.bizType.code(), System.currentTimeMillis() - startTime, bizSourceData), false, "", false, 1, false, null)
            }
            // This may be null, either because the request has NO_NEED_DECISION_IN_BIZ or because
            // the decision failed. The null is passed on unchanged to the extractors, and the top
            // summary on the next step is built from it.
            val serviceDecisionResult = getBizDecisionResult(bizSourceData, request)
            if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                AppLogger.debug(TAG, PROCESS_GET_DECISION_DONE.format(request.bizType.code(), System.currentTimeMillis() - startTime, serviceDecisionResult), false, "", false, 1, false, null)
            }

            // topSummaryResult：使用首页摘要生成器获取
            val topSummaryResult = getBizSummaryResult(bizSourceData, request, serviceDecisionResult, true)
            if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                AppLogger.debug(TAG, PROCESS_TOP_SUMMARY_DONE.format(request.bizType.code(), System.currentTimeMillis() - startTime, topSummaryResult), false, "", false, 1, false, null)
            }

            //  normalSummarySubMap：仅支持子业务的业务生成子业务摘要表，否则为空
            var normalSummarySubMap: Map<BriefSubBizType, SummaryResult> = emptyMap()
            // For non-sub-business items the map stays empty rather than null, so BizFlowItem
            // always gets a non-null map.
            if (supportsSubBiz()) {
                normalSummarySubMap = getBizSummaryResultMapForSubBiz(bizSourceData, request, serviceDecisionResult)
            }

            // normalSummaryResult：支持子业务时直接取排序后的第 1 个子业务摘要
            val normalSummaryResult: SummaryResult?
            if (supportsSubBiz()) {
                // Here the normal summary is not extracted a second time; it is taken from the map
                // already built. An empty map, which is also what a failed extraction returns,
                // gives null.
                normalSummaryResult = getFirstSubBizSummaryOrNull(normalSummarySubMap)
            } else {
                // Without sub-business support the normal extractor runs once via extractSummary,
                // and the map above stays empty.
                normalSummaryResult = getBizSummaryResult(bizSourceData, request, serviceDecisionResult, false)
            }

            if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                AppLogger.debug(TAG, PROCESS_NORMAL_SUMMARY_DONE.format(request.bizType.code(), System.currentTimeMillis() - startTime, supportsSubBiz(), normalSummarySubMap.size, normalSummaryResult), false, "", false, 1, false, null)
            }

            // 构建流处理结果并返回
            val processResult: BizFlowItem<T> = BizFlowItem(topSummaryResult, normalSummaryResult, normalSummarySubMap, serviceDecisionResult, bizSourceData, request, supportsSubBiz())
            // The item holds the top and normal summaries, the sub map, the decision, the source
            // data, the original request and the sub-business flag, in that constructor order.
            if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                AppLogger.debug(TAG, PROCESS_DONE.format(System.currentTimeMillis() - startTime, request.bizType.code()), false, "", false, 1, false, null)
            }
            return processResult
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general catch so a cancelled coroutine stops
            // instead of being reported as a failed item with null.
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses are caught here; an Error thrown by a step that does not
            // catch Throwable itself leaves process.
            if (logPrinter.shouldPrint(Log.ERROR, TAG, PRINTER_SUFFIX)) {
                AppLogger.error(TAG, PROCESS_FAILED.format(request.bizType.code()), false, "", false, 1, false, e)
            }
            return null
        }
    }

    /**
     * 获取候选业务数据。
     *
     * @param request    候选业务
     * @param callerType 数据来源调用方
     * @return 候选业务原始数据
     */
    suspend fun getBizSourceData(
        request: BriefCandidateBiz,
        callerType: BizSourceCallerType
    ): BizSourceData<T>? {
        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            AppLogger.debug(TAG, GET_BIZ_SOURCE_DATA_START.format(request.bizType.code(), callerType), false, "", false, 1, false, null)
        }
        try {
            // The provider getter is called inside the try, so an exception from obtaining the
            // fetcher is logged and turned into null just like a fetch failure.
            val sourceDataProvider = getSourceDataProvider()
            val result = sourceDataProvider.getBizSourceData(request, callerType)
            if (result != null) {
                if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                    AppLogger.debug(TAG, GET_BIZ_SOURCE_DATA_SUCCESS.format(request.bizType.code()), false, "", false, 1, false, null)
                }
                return result
            }
            if (logPrinter.shouldPrint(Log.WARN, TAG, PRINTER_SUFFIX)) {
                AppLogger.warn(TAG, GET_BIZ_SOURCE_DATA_FAILED.format(request.bizType.code()), false, "", false, 1, false, null)
            }
            // A null from the fetcher is logged at WARN and passed through as null; callers treat
            // it as no data.
            return null
        } catch (e: CancellationException) {
            // This must come before the Throwable catch, which would otherwise also match
            // CancellationException.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable, Errors included, is logged with its stack and turned into null.
            if (logPrinter.shouldPrint(Log.ERROR, TAG, PRINTER_SUFFIX)) {
                AppLogger.error(TAG, GET_BIZ_SOURCE_DATA_FAILED_EXCEPTION.format(request.bizType.code()), false, "", false, 1, false, e)
            }
            return null
        }
    }

    /**
     * 获取父业务决策结果。
     *
     * <ul>
     *   <li>只要 {@link DecisionFlag#NO_NEED_DECISION_IN_BIZ} 就返回 null</li>
     *   <li>supportsSubBiz=true 的业务使用子业务决策逻辑</li>
     *   <li>仅 supportsSubBiz=true 的业务，会将 isFromSubDecision 标记为 true</li>
     * </ul>
     *
     * @param bizSourceData 原始业务数据
     * @param request       候选业务
     * @return 业务决策结果
     */
    suspend fun getBizDecisionResult(
        bizSourceData: BizSourceData<T>?,
        request: BriefCandidateBiz
    ): ServiceDecisionResult? {
        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            AppLogger.debug(TAG, GET_BIZ_DECISION_START.format(request.bizType.code()), false, "", false, 1, false, null)
        }
        try {
            // This check runs before any provider is touched, so a request marked
            // NO_NEED_DECISION_IN_BIZ never reaches the decision provider, whatever bizSourceData
            // holds.
            if (request.decisionFlag == DecisionFlag.NO_NEED_DECISION_IN_BIZ) {
                if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                    AppLogger.debug(TAG, GET_BIZ_DECISION_NO_NEED.format(request.bizType.code()), false, "", false, 1, false, null)
                }
                return null
            }

            val result: ServiceDecisionResult?
            if (supportsSubBiz()) {
                // 支持子业务时使用子业务决策逻辑
                val decisionProvider = getDecisionProvider()
                // A null provider from getDecisionProvider() gives a null result through the safe
                // call. That result is logged at WARN like a failed decision, not treated as an
                // exception.
                result = decisionProvider?.getServiceDecisionResultWithSubBiz(bizSourceData, request)
                // 标记结果来自子业务决策
                if (result != null) {
                    // The returned object is changed in place, so isFromSubDecision is true only
                    // on non-null results from the sub-business path.
                    result.isFromSubDecision = true
                }
            } else {
                val decisionProvider = getDecisionProvider()
                // Without sub-business support the plain decision call is used and
                // isFromSubDecision is left as the provider set it.
                result = decisionProvider?.getServiceDecisionResult(bizSourceData, request)
            }

            if (result != null) {
                if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                    AppLogger.debug(TAG, GET_BIZ_DECISION_SUCCESS.format(request.bizType.code(), supportsSubBiz()), false, "", false, 1, false, null)
                }
            } else {
                if (logPrinter.shouldPrint(Log.WARN, TAG, PRINTER_SUFFIX)) {
                    AppLogger.warn(TAG, GET_BIZ_DECISION_FAILED.format(request.bizType.code()), false, "", false, 1, false, null)
                }
            }

            return result
        } catch (e: Throwable) {
            // Every Throwable from the decision call is logged and turned into null, so a decision
            // failure never stops process; the summaries are then built with a null decision.
            if (logPrinter.shouldPrint(Log.ERROR, TAG, PRINTER_SUFFIX)) {
                AppLogger.error(TAG, GET_BIZ_DECISION_FAILED_EXCEPTION.format(request.bizType.code()), false, "", false, 1, false, e)
            }
            return null
        }
    }

    /**
     * 获取父业务摘要结果。
     *
     * @param bizSourceData   原始业务数据
     * @param request         候选业务
     * @param serviceDecision 业务决策
     * @param isTopSummary    是否首页摘要，true=首页摘要，false=普通摘要
     * @return 业务摘要结果
     */
    suspend fun getBizSummaryResult(
        bizSourceData: BizSourceData<T>,
        request: BriefCandidateBiz,
        serviceDecision: ServiceDecisionResult?,
        isTopSummary: Boolean
    ): SummaryResult? {
        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            AppLogger.debug(TAG, GET_BIZ_SUMMARY_START.format(isTopSummary, request.bizType.code()), false, "", false, 1, false, null)
        }
        val startTime = System.currentTimeMillis()
        val summaryExtractor: SummaryExtractor<T>
        // The extractor is chosen outside the try, so an exception thrown by getTopSummaryProvider
        // or getNormalSummaryProvider is not caught here and goes up to process's handler.
        if (isTopSummary) {
            summaryExtractor = getTopSummaryProvider()
        } else {
            summaryExtractor = getNormalSummaryProvider()
        }
        try {
            val summary = summaryExtractor.extractSummary(bizSourceData, request, serviceDecision)
            // Here cost covers only the extractSummary call, unlike the cumulative costs logged by
            // process.
            val cost = System.currentTimeMillis() - startTime
            if (summary != null) {
                if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                    AppLogger.debug(TAG, GET_BIZ_SUMMARY_SUCCESS.format(isTopSummary, request.bizType.code(), cost), false, "", false, 1, false, null)
                }
            } else {
                if (logPrinter.shouldPrint(Log.WARN, TAG, PRINTER_SUFFIX)) {
                    AppLogger.warn(TAG, GET_BIZ_SUMMARY_FAILED.format(isTopSummary, request.bizType.code(), cost), false, "", false, 1, false, null)
                }
            }
            // A null summary is logged at WARN and returned as is; BizFlowItem accepts null
            // summaries.
            return summary
        } catch (e: Throwable) {
            if (logPrinter.shouldPrint(Log.ERROR, TAG, PRINTER_SUFFIX)) {
                AppLogger.error(TAG, GET_BIZ_SUMMARY_FAILED_EXCEPTION.format(isTopSummary, request.bizType.code(), System.currentTimeMillis() - startTime), false, "", false, 1, false, e)
            }
            return null
        }
    }

    /**
     * 获取子业务摘要结果。发生异常时返回空 Map。
     *
     * @param bizSourceData 原始业务数据
     * @param request       候选业务
     * @param decision      业务决策
     * @return 子业务摘要列表
     */
    suspend fun getBizSummaryResultMapForSubBiz(
        bizSourceData: BizSourceData<T>,
        request: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            AppLogger.debug(TAG, GET_BIZ_SUMMARY_MAP_SUBBIZ_START.format(request.bizType.code()), false, "", false, 1, false, null)
        }
        val startTime = System.currentTimeMillis()
        try {
            // The normal extractor's extractSummaryWithSubBiz produces the per-sub-business map;
            // the top extractor is never used here.
            val map = getNormalSummaryProvider().extractSummaryWithSubBiz(bizSourceData, request, decision)
            val cost = System.currentTimeMillis() - startTime
            // Both branches return the same map, and only the log level and message differ. An
            // empty map is a normal result, not an error.
            if (!map.isEmpty()) {
                if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
                    AppLogger.debug(TAG, GET_BIZ_SUMMARY_MAP_SUBBIZ_SUCCESS.format(request.bizType.code(), map.size, cost), false, "", false, 1, false, null)
                }
                return map
            } else {
                if (logPrinter.shouldPrint(Log.WARN, TAG, PRINTER_SUFFIX)) {
                    AppLogger.warn(TAG, GET_BIZ_SUMMARY_MAP_SUBBIZ_EMPTY.format(request.bizType.code(), cost), false, "", false, 1, false, null)
                }
                return map
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught, and the fallback is a fresh empty map, so
            // process then gets null as its normal summary.
            val cost = System.currentTimeMillis() - startTime
            if (logPrinter.shouldPrint(Log.ERROR, TAG, PRINTER_SUFFIX)) {
                AppLogger.error(TAG, GET_BIZ_SUMMARY_MAP_SUBBIZ_EXCEPTION.format(request.bizType.code(), cost), false, "", false, 1, false, e)
            }
            return emptyMap()
        }
    }

    /**
     * 取子业务集合中第一个子业务摘要；若为空则返回 null。
     *
     * <p>按 {@link SubBizTypeComparator} 排序后取第一个。</p>
     *
     * @param subMap 子业务摘要 Map
     * @return 第一个子业务摘要结果或 null
     */
    fun getFirstSubBizSummaryOrNull(subMap: Map<BriefSubBizType, SummaryResult>): SummaryResult? {
        // Returning early skips both the sort and the selection log for an empty map.
        if (subMap.isEmpty()) {
            return null
        }

        // The entries are sorted into a new list with SubBizTypeComparator and the first one is
        // taken. The map's own iteration order plays no part, so which summary is chosen depends
        // only on that comparator.
        val selectedEntry = subMap.entries
            .sortedWith(SubBizTypeComparator())
            .firstOrNull()

        val TAG = getLogTag()
        val logPrinter = AppLogger.logPrinter
        if (logPrinter.shouldPrint(Log.INFO, TAG, PRINTER_SUFFIX)) {
            // The selected key's name and priorityLevel are logged so the chosen sub-business can
            // be traced; they are null-safe only because selectedEntry is typed nullable.
            val selectedType = selectedEntry?.key
            val selectedTypeName = selectedType?.name
            val selectedPriority = selectedType?.priorityLevel
            AppLogger.debug(TAG, GET_FIRST_SUB_BIZ_SUMMARY_SELECTION.format(selectedTypeName, selectedPriority), false, "", false, 1, false, null)
        }

        // Only the chosen summary is returned; the other entries stay available through the map
        // stored in BizFlowItem.
        return selectedEntry?.value
    }

    /**
     * This is final, so every subclass serves cards through the same cache lookup and fetch, and
     * only the aggregator can differ.
     */
    final override suspend fun getCardSummary(cardType: CardType): GreetingEntity? {
        // Without a cached candidate for this business type, nothing is fetched and null is
        // returned at once.
        val request = GroupManager.getInstance().getCachedCandidateBiz(getBizType()) ?: return null
        // getBizSourceData is reused with the CARD caller type; a null result is passed as is to
        // the aggregator and not checked here.
        val sourceData = getBizSourceData(request, BizSourceCallerType.CARD)
        val cardSummaryGenerator = getCardSummaryGenerator()
        return cardSummaryGenerator.getCardSummary(cardType, sourceData)
    }

    /**
     * Log text templates are filled in with String.format, and each placeholder count matches the
     * arguments passed at its call site.
     */
    companion object {

        // ==================== 日志常量 ====================

        /**
         * 日志前缀。
         */
        private const val PREFIX_BIZ_PROCESSOR = "BBDP_"

        /**
         * Logger 输出判断参数。
         */
        private const val PRINTER_SUFFIX = ""

        // ---- process 主流程日志 ----

        private const val PROCESS_BEGIN = "process begin bizType: %s"

        private const val PROCESS_GET_SOURCE_DATA_FAILED = "process getBizSourceData failed,bizType: %s"

        /**
         * The placeholders are filled with bizType code, cumulative milliseconds since process
         * began, and the toString of the fetched source data.
         */
        private const val PROCESS_GET_SOURCE_DATA_DONE = "process getBizSourceData done，bizType: %s,cost=%sms,result=%s"

        private const val PROCESS_GET_DECISION_DONE = "process getBizDecisionResult done，bizType: %s,cost=%s ms,result=%s"

        private const val PROCESS_TOP_SUMMARY_DONE = "process getBizSummaryResult top summary done，bizType: %s,cost=%s msresult=%s"

        private const val PROCESS_NORMAL_SUMMARY_DONE = "process getBizSummaryResult normal summary done，bizType: %s,cost=%s ms,supportSubBiz=%s,subBizCount=%s,result=%s"

        /**
         * Unlike the other process templates, the cost comes before the bizType here, matching the
         * argument order in process.
         */
        private const val PROCESS_DONE = "process done,cost=%s ms,bizType = %s"

        private const val PROCESS_FAILED = "process failed,bizType = %s"

        // ---- getBizSourceData 日志 ----

        private const val GET_BIZ_SOURCE_DATA_START = "getBizSourceData start bizType: %s, callerType: %s"

        private const val GET_BIZ_SOURCE_DATA_SUCCESS = "getBizSourceData success，bizType: %s"

        private const val GET_BIZ_SOURCE_DATA_FAILED = "getBizSourceData failed，bizType: %s"

        private const val GET_BIZ_SOURCE_DATA_FAILED_EXCEPTION = "getBizSourceData failed,bizType=%s"

        // ---- getBizDecisionResult 日志 ----

        private const val GET_BIZ_DECISION_START = "getBizDecisionResult start,bizType: %s"

        private const val GET_BIZ_DECISION_NO_NEED = "getBizDecisionResult result，no need decision,bizType: %s"

        private const val GET_BIZ_DECISION_SUCCESS = "getBizDecisionResult success，bizType: %s,supportSubBiz=%s"

        private const val GET_BIZ_DECISION_FAILED = "getBizDecisionResult failed，bizType: %s"

        private const val GET_BIZ_DECISION_FAILED_EXCEPTION = "getBizDecisionResult failed  bizType=: %s"

        // ---- getBizSummaryResult 日志 ----

        private const val GET_BIZ_SUMMARY_START = "getBizSummaryResult start,isTopSummary = %s,bizType: %s"

        private const val GET_BIZ_SUMMARY_SUCCESS = "getBizSummaryResult done,isTopSummary = %s,bizType: %s,cost=%sms"

        private const val GET_BIZ_SUMMARY_FAILED = "getBizSummaryResult failed,isTopSummary = %s,bizType: %s,cost=%sms"

        private const val GET_BIZ_SUMMARY_FAILED_EXCEPTION = "getBizSummaryResult exception,isTopSummary = %s,bizType: %s,cost=%sms"

        // ---- getBizSummaryResultMapForSubBiz 日志 ----

        private const val GET_BIZ_SUMMARY_MAP_SUBBIZ_START = "getBizSummaryResultMapForSubBiz start,bizType: %s"

        /**
         * subBizCount is the size of the map returned by extractSummaryWithSubBiz, logged only
         * when it is non-empty.
         */
        private const val GET_BIZ_SUMMARY_MAP_SUBBIZ_SUCCESS = "getBizSummaryResultMapForSubBiz done,bizType: %s,subBizCount=%s,cost=%sms"

        private const val GET_BIZ_SUMMARY_MAP_SUBBIZ_EMPTY = "getBizSummaryResultMapForSubBiz empty,bizType: %s,cost=%sms"

        private const val GET_BIZ_SUMMARY_MAP_SUBBIZ_EXCEPTION = "getBizSummaryResultMapForSubBiz exception,bizType: %s,cost=%sms"

        // ---- getFirstSubBizSummaryOrNull 日志 ----

        private const val GET_FIRST_SUB_BIZ_SUMMARY_SELECTION = "getFirstSubBizSummaryOrNull: selected subBiz=%s, priorityLevel=%s"
    }
}
