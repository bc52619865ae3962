/*
 * Picks the calendar brief services to show for one candidate. getServiceDecisionResult builds at
 * most one top service and one "today" normal service. The top service comes from selectTopService
 * and is turned into a service through buildServiceInfo and getCardConfigs.
 * getServiceDecisionResultWithSubBiz instead collects lists from the sub-business processors of
 * calendarBizProcessor into a map keyed by sub type. The only shared state is cardConfigCache,
 * which getCardConfigs fills from a batch query when a direct lookup by service id finds nothing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.annotation.SuppressLint
import android.content.Context
import calendar.CalendarCourse
import calendar.CalendarData
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import app.log.AppLogger
import garsatia.app.bean.CardConfigInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * 日历服务决策
 */
class CalendarServiceDecision(
    private val context: Context,
    private val calendarBizProcessor: CalendarBizProcessor
) : ServiceDecision<CalendarData> {
    /**
     * Null until getCardConfigs first misses on a direct lookup. It is then filled from a single
     * batch query over the TOP_EVENT and TOP_COURSE ids and is never refreshed afterwards; while
     * it stays null, every miss repeats the batch query.
     */
    private var cardConfigCache: Map<String, List<CardConfigInfo>>? = null

    companion object {
        private const val TAG = "CalendarServiceDecision"

        /**
         * 构建今日事件服务
         *
         * @param calendarData [CalendarData] 日历数据
         * @param candidate [BriefCandidateBiz] 候选事件
         * @return [BriefServiceInfo] 简报服务
         */
        @JvmStatic
        private fun buildTodayEventService(
            calendarData: CalendarData,
            candidate: BriefCandidateBiz
        ): BriefServiceInfo? {
            // A null list counts as zero, so a missing events list behaves like an empty one.
            val todayEventSize = calendarData.events?.size ?: 0
            val suggestSize = calendarData.suggestEvents?.size ?: 0
            AppLogger.info(
                TAG,
                "getTodayEventsNormalService: todayEventSize：$todayEventSize ," +
                        "suggestSize：$suggestSize"
            )
            // 查询今日事件
            val serviceId = if (EnvSwitchConfig.isTestEnv()) {
                // Only the first id of the template is used, so the id list must not be empty. An
                // empty list would throw, and the caller's catch would turn that into a null
                // result.
                CalendarBriefTemplate.NORMAL_EVENT.testServiceIds()[0]
            } else {
                CalendarBriefTemplate.NORMAL_EVENT.releaseServiceIds()[0]
            }
            // Any one source is enough. For example, 0 events, 0 suggestions and 1 course still
            // produce the service, while all three empty return null.
            if (todayEventSize > 0 || suggestSize > 0 ||
                (!calendarData.courses.isNullOrEmpty())
            ) {//带上课程数量
                // Serial number 99 and the size list [2] are fixed here, not read from card
                // configs; only the score comes from the candidate.
                return BriefServiceInfo(
                    serviceId,
                    99,
                    listOf(2),
                    candidate.bizScore,
                    BriefBizType.CALENDAR,
                    BriefSubBizType.CALENDAR_TODAY,
                    emptyMap()
                )
            }
            return null
        }
    }

    /**
     * 日历服务决策
     * @param data [BizSourceData] 原始数据
     * @param candidate [BriefCandidateBiz] 初筛结果
     * @return [ServiceDecisionResult]
     */
    @SuppressLint("SuspiciousIndentation")
    override suspend fun getServiceDecisionResult(
        data: BizSourceData<CalendarData>?,
        candidate: BriefCandidateBiz
    ): ServiceDecisionResult? {
        AppLogger.info(TAG, "getServiceDecisionResult: 日历服务决策")
        try {
            // A null wrapper or a null payload returns null rather than an empty result.
            val calendarData = data?.data ?: return null
            val topServices = mutableListOf<BriefServiceInfo>()
            val normalServices = mutableListOf<BriefServiceInfo>()
            // 获取顶部Top服务
            val topService = selectTopService(calendarData, candidate)
            if (topService != null) {
                AppLogger.debug(TAG, "getTopService: topService: $topService")
                topServices.add(topService)
            } else {
                AppLogger.warn(TAG, "getTopService: topService is null")
            }

            // Built independently of the top service, so one decision can contain both.
            buildTodayEventService(calendarData, candidate)?.let { todayEventService ->
                normalServices.add(todayEventService)
            }
            val serviceDecisionResult = ServiceDecisionResult(
                priority = 1,
                topServices = topServices,
                normalServices = normalServices
            )
            AppLogger.info(TAG, "getServiceDecisionResult: 日历服务决策完成")
            return serviceDecisionResult

        } catch (e: Exception) {
            AppLogger.error(TAG, "getServiceDecisionResult: 日历服务决策异常", e)
            return null
        }
    }


    override suspend fun getServiceDecisionResultWithSubBiz(
        data: BizSourceData<CalendarData>?,
        candidate: BriefCandidateBiz
    ): ServiceDecisionResult? {
        AppLogger.info(TAG, "getServiceDecisionResultWithSubBiz: 日历服务决策")
        try {
            val calendarData = data?.data ?: return null
            val topServices = mutableListOf<BriefServiceInfo>()
            val normalServices = mutableListOf<BriefServiceInfo>()
            // 获取二级业务处理器
            val subServiceMap = ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>()
            val subBizProcessors = calendarBizProcessor.getSubBizProcessors()

            for (processor in subBizProcessors.orEmpty()) {
                // Each processor gets its own fresh empty map and the same calendarData. A null
                // list leaves that sub type out of the map, while an empty list is stored.
                val serviceList = processor.buildNormalBriefs(
                    candidate,
                    ConcurrentHashMap(),
                    calendarData
                )
                serviceList?.let {
                    subServiceMap[processor.getSubBizType()] = it
                }
            }

            // In this path the top and normal lists always stay empty; every result travels in
            // subServiceMap.
            val serviceDecisionResult = ServiceDecisionResult(
                priority = 1,
                topServices = topServices,
                normalServices = normalServices,
                subServiceMap = subServiceMap
            )
            AppLogger.info(
                TAG,
                "getServiceDecisionResultWithSubBiz: 日历服务决策完成 " +
                        "subServiceMap = $subServiceMap"
            )
            return serviceDecisionResult

        } catch (e: Throwable) {
            AppLogger.error(TAG, "getServiceDecisionResult: 日历服务决策异常", e)
            return null
        }
    }

    /**
     * 构建服务信息
     * @param calendarBriefTemplate [CalendarBriefTemplate] 模板
     * @param candidate [BriefCandidateBiz] 候选信息
     */
    suspend fun buildServiceInfo(
        calendarBriefTemplate: CalendarBriefTemplate,
        candidate: BriefCandidateBiz
    ): BriefServiceInfo? {
        val serviceId = if (EnvSwitchConfig.isTestEnv()) {
            calendarBriefTemplate.testServiceIds()[0]
        } else {
            calendarBriefTemplate.releaseServiceIds()[0]
        }
        // May be answered from cardConfigCache when the direct query is empty.
        val cardConfigs = getCardConfigs(serviceId)
        if (cardConfigs == null || cardConfigs.isEmpty()) {
            AppLogger.info(
                TAG,
                "buildServiceInfo serviceId = $serviceId  cardConfigs is null"
            )
            return null
        }

        // If several configs share a size, associateBy keeps the last one.
        val sizeToCardConfigMap = cardConfigs.associateBy { it.size }
        val necessarySize = calendarBriefTemplate.cardSize()
        // Example: the template needs size 2 but the configs only have sizes 1 and 4, so no
        // service is built.
        if (!sizeToCardConfigMap.containsKey(necessarySize)) {
            AppLogger.info(
                TAG,
                "buildServiceInfo serviceId = $serviceId " +
                        "not found necessary size: $necessarySize " +
                        "cardConfigs = $cardConfigs"
            )
            return null
        }
        return BriefServiceInfo(
            serviceId = serviceId,
            serviceType = sizeToCardConfigMap[necessarySize]?.category ?: 0,
            supportCardSizes = listOf(necessarySize),
            score = candidate.bizScore,
            bizType = candidate.bizType,
            extras = mapOf(),
            cardConfigMap = sizeToCardConfigMap
        )
    }

    /**
     * 获取卡片配置，供外层使用
     */
    suspend fun getCardConfigs(serviceId: String): List<CardConfigInfo>? {
        val cardConfigs = CardConfigDataManager.getInstance(context)
            .queryCardConfigByServiceId(serviceId, false)
        AppLogger.info(
            TAG,
            "getCardConfigs serviceId =$serviceId cardConfigs = $cardConfigs"
        )
        // The batch cache is consulted only when the direct query returns null or an empty list.
        if (cardConfigs.isNullOrEmpty()) {
            if (cardConfigCache == null) {
                val serviceIds = mutableListOf<String>()
                if (EnvSwitchConfig.isTestEnv()) {
                    serviceIds.addAll(CalendarBriefTemplate.TOP_EVENT.testServiceIds())
                    serviceIds.addAll(CalendarBriefTemplate.TOP_COURSE.testServiceIds())
                } else {
                    serviceIds.addAll(CalendarBriefTemplate.TOP_EVENT.releaseServiceIds())
                    serviceIds.addAll(CalendarBriefTemplate.TOP_COURSE.releaseServiceIds())
                }
                cardConfigCache = CardConfigDataManager.getInstance(context)
                    .queryCardConfigByServiceIds(serviceIds, false)
            }
            // Ids outside the top event and top course sets, or a null batch result, give null
            // here.
            return cardConfigCache?.get(serviceId)
        }
        return cardConfigs
    }

    /**
     * 获取Top服务
     * @param calendarData [CalendarData] 日历数据
     * @param candidate [BriefCandidateBiz] 候选事件
     * @return [BriefServiceInfo] 简报服务
     */
    private suspend fun selectTopService(
        calendarData: CalendarData,
        candidate: BriefCandidateBiz
    ): BriefServiceInfo? {
        // 遍历事件列表，构建简报服务信息
        val events = calendarData.events
        // Only events is examined; suggestEvents and courses never produce a top service.
        if (events.isNullOrEmpty()) {
            return null
        }

        // Read once, so every event is compared with the same instant.
        val currentTime = System.currentTimeMillis()

        // 优先选择未结束的非建议事件
        val courseEvent = events.firstOrNull {
            // Example: a meeting that already ended, followed by an unfinished course. The course
            // is the first match, so there is no top service and the suggested fallback is not
            // tried.
            !it.isSuggested() && (it.endTime >= currentTime)
        }

        // Once an unfinished non-suggested event exists, the suggested branch below is skipped,
        // even when that event is a course.
        if (courseEvent != null) {
            return if (courseEvent is CalendarCourse) {
                // 课程事件不生成顶部服务
                null
            } else {
                buildServiceInfo(courseEvent.getBriefTemplate(), candidate)
            }
        }

        // 否则选择有建议的非课程事件
        val suggestedEvent = events.firstOrNull { it.isSuggested() && it !is CalendarCourse }
        if (suggestedEvent != null) {
            return buildServiceInfo(suggestedEvent.getBriefTemplate(), candidate)
        }

        return null
    }
}
