/*
 * Produces step-count content for the brief and greeting surfaces from a shared HealthSourceData.
 * fetchData fills that object with the step result from the health app query, or with the health
 * service fallback, and also sets code, subCode and status. The builders then read it through
 * getStepRecord to make a card entity, a service entry carrying a JSON payload, a top summary or a
 * normal summary. Most outputs follow the current time slice: before noon uses yesterday's steps,
 * a full-day slice uses today's, and any other slice gives nothing. A record with zero or fewer
 * steps gives no content in any builder, so fetchData must run on the object first.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.Injector
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthDataSource
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSourceData
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSubBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthTextFormatter
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.datamanager.listener.HealthChangeListener
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.settings.data.ValteVexType
import app.health.manager.HealthDataManager
import app.log.AppLogger
import content.TextContent
import app.timeslice.currentTimeSlice
import teltavel.SettingsProviderHolder

import java.text.DecimalFormat
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

/**
 * 步行数据（今日）
 * 数据来源：
 * - 健康资源中心，健康应用
 */
class StepInfoProcessor(private val appContext: Context) : HealthSubBizProcessor {

    /**
     * Loaded on first use; buildSummary picks one entry from this array when the health data
     * reports a good status.
     */
    private val summaryTexts by lazy {
        appContext.resources.getStringArray(R.array.health_step_card_summary_text)
    }

    /**
     * Used in place of summaryTexts when isStatusOk() is false, and indexed the same way.
     */
    private val fallbackSummaryTexts by lazy {
        appContext.resources.getStringArray(R.array.health_step_card_no_permission_summary_text)
    }

    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.HEALTH_STEP_INFO

    /**
     * Returns nothing and writes its results into healthData's fields. It does nothing when
     * healthData is null or when the sports-health switch is off.
     */
    override suspend fun fetchData(
        request: BriefCandidateBiz,
        healthData: HealthSourceData?,
        slice: TimeSlice,
        callerType: BizSourceCallerType
    ) {
        // With the switch off, the fields keep their earlier values, so the builders later see
        // whatever was there before.
        if (!SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.SPORTS_HEALTH)) {
            AppLogger.d(
                TAG,
                "fetchBizSourceData: SPORTS_HEALTH false"
            )
            return
        }

        // Inside run, code, subCode, status and the step fields are properties of healthData, not
        // locals.
        healthData?.run {
            // 上午则展示昨日数据，否则展示今日数据
            val isYesterday = HealthTextFormatter.isBeforeNoon(slice)
            // Before noon the query asks for yesterday. code is forced to -1 when the stored app
            // version fails the version check, whatever code the query returned; subCode is always
            // copied from the query.
            HealthDataManager.queryStepFromHealthApp(appContext, isYesterday).let { result ->
                code = if (HealthDataManager.isHealthAppVersionValid(healthAppVersion)) {
                    result.code
                } else {
                    -1
                }
                subCode = result.subCode

                // A success with null data, or with a non-zero step count, is kept. A success that
                // reports exactly 0 steps falls to the else branch, so the health service can
                // still supply a count.
                if (result.isSuccess && (result.data == null || result.data?.step != 0)) {
                    status = 2
                    healAppStepData = result.data
                } else {
                    // When the query code is 1104, status is left unchanged; any other code
                    // refreshes it from the content provider before the fallback query runs.
                    if (result.code != 1104) {
                        status = HealthDataManager.getStatusByContentProvider(appContext)
                    }
                    // 从健康资源中心查询步数
                    healthServiceStepData = HealthDataManager.getStepsFromHealthService(
                        appContext,
                        isYesterday
                    )
                }
            }
        }

    }

    /**
     * Returns null unless the slice ends at hour 24, a step record with a positive count exists,
     * and the card type and slice pick a text.
     */
    override fun buildCardData(
        cardType: CardType,
        healthData: HealthSourceData?,
        slice: TimeSlice
    ): GreetingEntity? {
        // 只在结束时间为24点（当天结束）时显示步数卡片
        if (slice.endTimeHour != 24) {
            return null
        }

        // When an injected HealthDataSource exists and reports itself available, its healthStatus
        // replaces the real step record. Otherwise the record comes from healthData.
        val dataSource = Injector.injectFactoryForDeveloper<HealthDataSource>()
        val useMockData = dataSource != null && dataSource.isAvailable()

        val stepRecord = if (useMockData) {
            dataSource?.healthStatus
        } else {
            healthData?.getStepRecord()
        }

        // For example, a record with step = 0 gives no card, even on a full-day slice.
        if (stepRecord == null || stepRecord.step <= 0) {
            return null
        }

        AppLogger.d(
            TAG,
            " getCardSummary  cardType $cardType stepRecord $stepRecord useMockData: $useMockData"
        )
        // Any branch that yields null, including unsupported card types, makes the trailing Elvis
        // return null from the method.
        val summaryText = when (cardType) {
            CardType.CARD_2X2 -> {
                when {
                    // 上午显示前一天数据
                    HealthTextFormatter.isBeforeNoon(slice) -> appContext.getString(
                        R.string.step_yesterday_card_summary_2x2,
                        stepRecord.step
                    )

                    // 当天结束展示今日数据
                    HealthTextFormatter.isFullDay(slice) -> appContext.getString(
                        R.string.step_today_card_summary_2x2,
                        stepRecord.step
                    )

                    else -> null
                }


            }

            CardType.CARD_4X2 -> {
                // The 4x2 text is prefixed with the second element of a random title pair, or with
                // nothing when no title is picked.
                val greetingTitle = GreetingHandler.pickRandomTitle()
                val text = when {
                    HealthTextFormatter.isBeforeNoon(slice) -> appContext.getString(
                        R.string.step_yesterday_card_summary_2x4,
                        stepRecord.step
                    )

                    HealthTextFormatter.isFullDay(slice) -> appContext.getString(
                        R.string.step_today_card_summary_2x4,
                        stepRecord.step
                    )

                    else -> {
                        // This returns from buildCardData itself, not only from the when
                        // expression.
                        return null
                    }
                }
                (greetingTitle?.second ?: "") + "" + text

            }

            else -> null
        } ?: return null

        // The chosen text is the card's only content.
        return GreetingEntity(
            content = summaryText.let { TextContent(it) }
        )

    }

    /**
     * Gives the same result as buildSummary for the same data and list.
     */
    suspend fun getNormalSummary(
        calendarData: HealthSourceData?,
        request: BriefCandidateBiz,
        calendarList: List<BriefServiceInfo>
    ): SummaryResult? {
        return buildSummary(calendarData, calendarList)
    }

    /**
     * Returns null and leaves brief untouched when a matching weekly statistics entry exists, when
     * there is no step record, or when the slice is neither before noon nor full-day. Past those
     * checks, the list it returns is also stored under HEALTH_STEP_INFO.
     */
    override suspend fun getServiceAndPutSubServiceMap(
        request: BriefCandidateBiz,
        brief: ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>,
        healthData: HealthSourceData?
    ): List<BriefServiceInfo>? {
        val slice = currentTimeSlice()

        // A matching entry under HEALTH_STATISTICS takes priority, so no daily step service is
        // added next to it.
        val weekHealth =
            brief[BriefSubBizType.HEALTH_STATISTICS]?.firstOrNull { it.serviceId == "" }
        if (weekHealth != null) {
            AppLogger.d(TAG, "getServiceAndPutSubServiceMap: exist weekly step card")
            return null
        }
        val stepData = healthData?.getStepRecord()
        if (healthData == null || stepData == null) {
            AppLogger.w(TAG, "getServiceAndPutSubServiceMap stepData: is null")
            return null
        }

        // 只在上午（昨日数据）或当天结束（今日数据）时展示
        if (!HealthTextFormatter.isBeforeNoon(slice) && !HealthTextFormatter.isFullDay(slice)) {
            return null
        }

        // This runs before the step-count check, so the listener is enabled or unregistered even
        // when the count is zero and null is returned.
        if (healthData.isStatusOk().not()) {
            HealthChangeListener.companion.getInstance().enabled = true
        } else {
            HealthChangeListener.companion.getInstance().unregister()
        }

        if (stepData.step <= 0) {
            return null
        }
        // The list holds at most one service. If buildServiceInfo returns null, an empty list is
        // still returned and written into brief.
        return mutableListOf<BriefServiceInfo>().apply {
            buildServiceInfo(appContext, 2, "", request)?.let { service ->
                    val newExtras = service.extras.toMutableMap()
                    var serviceParamsFromService = ""

                    val healthSummary = healthData.getStepRecord()
                    if (healthSummary != null) {
                        // Each nested JSONObject is turned into a string before it is put, so the
                        // outer "data" value and its inner "data" value reach the consumer as JSON
                        // text, not as nested objects.
                        serviceParamsFromService = JSONObject().apply {
                            put("data", JSONObject().apply {
                                put("version", 1)
                                put("host", "brief")
                                put("hostId", BRIEF_HOST_ID)
                                put("data", JSONObject().apply {
                                    // The timestamp comes from the health app data first, then
                                    // from the health service data, and is 0 when neither has one.
                                    put(
                                        "timeStamp",
                                        healthData.healAppStepData?.timeStamp
                                            ?: healthData.healthServiceStepData?.timestamp ?: 0L
                                    )
                                    put("step", healthData.getStepRecord()?.step ?: 0)
                                    // Without a step record this value is null, and org.json's put
                                    // with a null value removes the key instead of storing it.
                                    put("distance", healthData.getStepRecord()?.formatDistanceKm())
                                    put(
                                        "calorie",
                                        healthData.healAppStepData?.calorie
                                            ?.toInt() ?: 0
                                    )
                                    // 未设置目标时默认8000步
                                    put(
                                        "stepGoal",
                                        healthData.healAppStepData?.stepGoal
                                            ?.takeIf { it != 0 }
                                            ?: 8000
                                    )
                                    put("", healthData.healAppStepData?.calGoal ?: 0L)
                                    put("duration", healthData.healAppStepData?.duration ?: 0L)
                                    // True only when the health app supplied the data; the
                                    // calorie, goal and duration fields above fall back to 0 or
                                    // 8000 otherwise.
                                    put("showCarloie", healthData.healAppStepData != null)
                                    put("", run {
                                        var actionUrl = ""
                                        val code = healthData.code
                                        val subCode = healthData.subCode
                                        // When code is 1, the action URL stays empty. Otherwise a
                                        // valid app version gives the in-app link only for subCode
                                        // 1104 or 1001, and an invalid version always gives the
                                        // market link.
                                        if (code != 1) {
                                            // Uses the version stored in healthData when present;
                                            // otherwise it falls back to the overload that takes
                                            // no arguments.
                                            val isAppVersionValid = healthData.healthAppVersion
                                                ?.let { HealthDataManager.isHealthAppVersionValid(it) }
                                                ?: HealthDataManager.isHealthAppVersionValid()
                                            if (isAppVersionValid) {
                                                if (subCode == 1104 || subCode == 1001) {
                                                    actionUrl =
                                                        "healthap://app/path?extra_launch_type=14&visit_from=19&enter=false"
                                                }
                                            } else {
                                                actionUrl = "market://details?id=com.heytap.health&goback=2"
                                            }
                                        }
                                        actionUrl
                                    })
                                }.toString())
                            }.toString())
                        }.toString()
                    }
                    // This is set even when the step record was null, in which case the value is
                    // an empty string.
                    newExtras["params_from_service"] = serviceParamsFromService
                    service.extras = newExtras
                    add(service)
                    service.subBizType = BriefSubBizType.HEALTH_STEP_INFO
                }
        }.also {
            AppLogger.d(TAG, "getServiceAndPutSubServiceMap: end $it")
            // Written only on the path that reaches the apply block, so early returns never change
            // brief.
            brief[BriefSubBizType.HEALTH_STEP_INFO] = it
        }
    }

    /**
     * overviewInfo must be a HealthSourceData or null, because the unchecked cast fails for any
     * other type.
     */
    suspend fun getTopSummary(
        overviewInfo: Any?,
        request: BriefCandidateBiz,
        calendarList: List<BriefServiceInfo>
    ): SummaryResult? {
        return fillHealthData(overviewInfo as HealthSourceData?, calendarList)
    }

    /**
     * Always returns a SummaryResult, whose localSummary is null when there is no step record,
     * when steps are 0 or fewer, or when no text applies.
     */
    override suspend fun fillHealthData(
        overviewInfo: HealthSourceData?,
        calendarList: List<BriefServiceInfo>
    ): SummaryResult? {
        val stepData = overviewInfo?.getStepRecord()
        val briefSummary = if (overviewInfo != null && stepData != null) {
            val slice = currentTimeSlice()
            if (stepData.step <= 0) {
                null
            } else {
                // 健康应用版本无效或未授权时，优先展示授权提醒
                val reminderCode = if (!HealthDataManager.isHealthAppVersionValid(overviewInfo.healthAppVersion)) {
                    36
                } else if (!overviewInfo.isStatusOk()) {
                    37
                } else {
                    null
                }

                // When the reminder should not be shown, let yields null and the Elvis falls
                // through to the normal step text. For example, code 37 with the reminder
                // suppressed still gives the yesterday or today step line.
                reminderCode?.let { code ->
                    if (!HealthDataManager.shouldShowNoPermissionReminder(appContext)) {
                        return@let null
                    }

                    val highLightStr = appContext.getString(R.string.highlight_color_step)
                    // The reminder picks the yesterday or today wording by the same before-noon
                    // test used for the step lines.
                    appContext.getString(
                        if (HealthTextFormatter.isBeforeNoon(slice)) {
                            R.string.health_authorization_top_summary_yesterday
                        } else {
                            R.string.health_authorization_top_summary_today
                        },
                        overviewInfo.getStepRecord()?.step ?: 0,
                        code,
                        highLightStr
                    )
                } ?: when {
                    // The distance clause becomes an empty string when formatDistanceKm() returns
                    // empty, so the line then shows only the step count.
                    HealthTextFormatter.isBeforeNoon(slice) -> {
                        val highLightStr = appContext.getString(R.string.highlight_color_step)
                        appContext.getString(
                            R.string.yesterday_step_top_summary_format,
                            highLightStr,
                            stepData.step,
                            if (stepData.formatDistanceKm().isNotEmpty()) appContext.getString(
                                R.string.today_step_top_summary_distance,
                                stepData.formatDistanceKm()
                            ) else ""
                        )

                    }

                    // A slice that is neither before noon nor full-day reaches the else branch,
                    // giving a null summary without a reminder.
                    HealthTextFormatter.isFullDay(slice) -> {
                        val highLightStr = appContext.getString(R.string.highlight_color_step)
                        appContext.getString(
                            R.string.today_step_top_summary_format,
                            highLightStr,
                            stepData.step,
                            if (stepData.formatDistanceKm().isNotEmpty()) appContext.getString(
                                R.string.today_step_top_summary_distance,
                                stepData.formatDistanceKm()
                            ) else ""
                        )

                    }

                    else -> null
                }
            }?.let { BriefSummary(content = it, summaryType = SummaryType.LOCAL_TEMPLATE) }.also {
                // The log shows the record together with the final BriefSummary, which may be
                // null.
                AppLogger.d(TAG, "extractTopSummary: $stepData briefSummary: $it")
            }
        } else {
            AppLogger.w(TAG, "getServiceDecisionResult stepData: is null")
            null
        }
        return SummaryResult(localSummary = briefSummary)
    }

    /**
     * Unlike fillHealthData, this returns null itself, instead of a SummaryResult with a null
     * summary, whenever no text is produced.
     */
    override suspend fun buildSummary(
        overviewInfo: HealthSourceData?,
        calendarList: List<BriefServiceInfo>
    ): SummaryResult? {
        val healthData = overviewInfo
        val healthRecord = healthData?.getStepRecord()

        val briefSummary = if (healthData == null || healthRecord == null) {
            AppLogger.w(TAG, "extractNormalSummary stepData: is null")
            null
        } else {
            val step = healthRecord.step
            if (step <= 0) {
                null
            } else {
                val caloryGoal = healthRecord.stepGoal.let {
                    if (it > 0) {
                        val df = DecimalFormat("#.##")
                        val caloriesStr = df.format(it)
                        appContext.getString(R.string.today_step_summary_calories, caloriesStr)
                    } else {
                        ""
                    }
                }

                // Left empty when there is no formatted distance, so the format string gets an
                // empty slot.
                val distanceGoalMeters = if (healthRecord.formatDistanceKm().isNotEmpty()) {
                    appContext.getString(
                        R.string.today_step_summary_distance,
                        healthRecord.formatDistanceKm()
                    )
                } else ""

                // 提示语
                val summaryArrays = if (healthData.isStatusOk()) {
                    summaryTexts
                } else {
                    fallbackSummaryTexts
                }
                // Rotates the tip by day index. mod keeps the index non-negative: with 5 texts,
                // index 12 picks entry 2 and index -1 picks entry 4.
                val finalSummaryStr =
                    summaryArrays[CalendarSummaryUtils.getDayIndex(appContext).mod(summaryArrays.size)]

                // The slice is read at call time. When it is neither before noon nor full-day, the
                // else branch returns null from buildSummary directly.
                val slice = currentTimeSlice()
                // 生成每日消息
                when {
                    HealthTextFormatter.isBeforeNoon(slice) -> {
                        appContext.getString(
                            R.string.yesterday_step_summary_format,
                            step,
                            distanceGoalMeters,
                            caloryGoal,
                            finalSummaryStr
                        )
                    }

                    HealthTextFormatter.isFullDay(slice) -> {
                        appContext.getString(
                            R.string.today_step_summary_format,
                            step,
                            distanceGoalMeters,
                            caloryGoal,
                            finalSummaryStr
                        )
                    }

                    else -> return null
                }
            }?.let { BriefSummary(content = it, summaryType = SummaryType.LOCAL_TEMPLATE) }

        }
        // briefSummary is null only when the data or record is missing, or when steps are 0 or
        // fewer.
        return if (briefSummary == null) {
            null
        } else {
            SummaryResult(localSummary = briefSummary)
        }
    }

    companion object {
        private const val TAG = "StepInfoProcessor"

        /**
         * Written as the hostId field of the service payload.
         */
        private const val BRIEF_HOST_ID = 140
    }
}
