/*
 * Collects app screen-time data for the device app-usage sub-business and turns it into a card
 * decision and two kinds of local text summary. fetchUsage runs first and stores its result in
 * summary.dataBean. decide, buildCandidates and buildResult all read only that field, so they
 * return null until a fetch has set it. buildCandidates gives a headline with the total usage
 * time, shown in a gradient, and sometimes a video or game clause. buildResult names the top apps,
 * the busiest time period and a randomly chosen conclusion. Every failure is caught and logged,
 * and turns into null or an empty string rather than an exception.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz

import teltavel.SettingsProviderHolder
import android.content.Context
import android.util.Log
import summary.DeviceNormalSummary
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.device.BizServiceProvider
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.Conclusion
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsageDurationAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsagecalculateSdkDataFetcher
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsageTimeUtil
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsagecalculateDecisionRule
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsagecalculatePeriod
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import com.garsatia.teltavel.settings.data.ValteVexType
import app.util.ResourceColors
import datarefresh.DeviceDataRefresher
import kotlin.random.Random
import kotlin.random.nextInt
import app.log.AppLogger
import garsatia.app.bean.CardConfigInfo
import traffic.DateRangeUtils
import app.traffic.UsageDurationBean
import app.traffic.UsageDurationData

/**
 * 实现说明：负责设备应用使用时长数据抓取、摘要构建与服务决策输出。
 */
class DurationProcessor(
    private val context: Context,
) : BizServiceProvider {
    /**
     * Stateless helpers that need no processor instance. extractLocalSummaryContent calls both of
     * them to build the headline.
     */
    companion object {
        private const val TAG = "DurationProcessor"

        /**
         * 生成最常使用类型时长描述文本
         * @param usage 应用使用时长数据
         * @return 可拼接到句中的描述，如"，视频时长2小时40分钟" 或空串
         */
        fun getDurationWord(usage: UsageDurationData): String {
            // Per the texts returned below, the time for type 2 is labelled as video and the time
            // for type 8 as game. Both times are in milliseconds.
            val videoUseTime = UsageTimeUtil.getTimeByType(usage, 2)
            val gameUseTime = UsageTimeUtil.getTimeByType(usage, 8)
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours. The clause appears when
            // either category alone reaches it. For example, 3 h of video and 1 h of game passes
            // because of the video time.
            if (videoUseTime >= 2 * 60 * 60 * 1000 || gameUseTime >= 2 * 60 * 60 * 1000) {
                val mostTime = maxOf(videoUseTime, gameUseTime)
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "UsagecalculateUtil", "")) {
                    AppLogger.d("UsagecalculateUtil", "timeToWord time:$mostTime")
                }
                val durationWord = UsageTimeUtil.formatDuration(mostTime, false)
                // The comparison is strict, so a tie goes to the game label. Example: video 3 h
                // and game 1 h gives "，视频时长" followed by 3 h formatted. Video 2 h and game 2 h
                // gives the game wording.
                return if (videoUseTime > gameUseTime) {
                    "，视频时长$durationWord"
                } else {
                    "，游戏时长$durationWord"
                }
            }
            // Both categories are under two hours. The empty string lets the caller append the
            // result unconditionally.
            return ""
        }

        /**
         * 给指定字符串对象应用渐变色彩效果
         * @param context 上下文
         * @param stringValue 需要设置颜色的字符串
         * @return 渐变色字符串
         */
        fun applyGradientColor(
            context: Context,
            stringValue: String,
        ): String {
            // Masking with 0xffffff drops the alpha byte and keeps 24-bit RGB. "%06X" then pads
            // with zeros, so 0xFF0A84FF becomes 0x0A84FF and then "#0A84FF".
            val colorStartInt = ResourceColors.getColor(context, R.color.color_weather_blue) and 0xffffff
            val hexStart = "#%06X".format(colorStartInt)
            // The same colour serves as the only linear-gradient value. stringValue is inserted
            // as-is, without escaping.
            val gradientString = "<gradient type=\"0\" id=\"device_usage\" linear-gradient=\"$hexStart\">$stringValue</gradient>"
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "setColorForString result:$gradientString")
            }
            return gradientString
        }
    }

    /**
     * 获取业务
     */
    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.DEVICE_APP_USAGE

    /**
     * 拉取原始使用数据(缓存到summary.dataBean)
     */
    override suspend fun fetchUsage(summary: DeviceNormalSummary) {
        // The screen-time switch gates the whole fetch. When it is off, dataBean is not touched
        // and keeps whatever value it already had.
        val isEnabled = SettingsProviderHolder.valteVexProvider.isSwitchEnabled(
            ValteVexType.SCREEN_TIME,
        )
        if (!isEnabled) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "getBizSourceData: 用机时长开关已关闭，跳过拉取")
            }
            return
        }
        // Any Throwable inside this block is only logged. If it is thrown after the unauthorized
        // preset, dataBean keeps that preset.
        runCatching {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "getBizSourceData start")
            }
            // When the app is not authorized, dataBean is preset to an empty UsageDurationData.
            // The fetch still continues, and that empty bean stays unless the check below replaces
            // it. In that case decide still sees a non-null bean, and the builders fall back to
            // their authorization branches.
            if (!UsageDurationAuthUtil.isAuthed()) {
                summary.dataBean = UsageDurationData(emptyList<UsageDurationBean>())
            }

            DeviceDataRefresher.refresh()
            // The range is updated before isWeekMode and getRange are read, so both use the range
            // set here rather than an earlier one.
            DateRangeUtils.updateRange()
            // The type passed to getRange is 6 in week mode and 1 otherwise.
            val dataType = if (DateRangeUtils.isWeekMode()) {
                6
            } else {
                1
            }
            // Per the use below, first is the start of the range and second is its end.
            val dayTime = DateRangeUtils.getRange(dataType)
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "getBizSourceData dataType:$dataType,dayTime:$dayTime")
            }
            val start = dayTime.first
            val end = dayTime.second
            val dataBeans = UsagecalculateSdkDataFetcher.fetchAppUsageInfo(
                start,
                end,
                false,
            )
            val data = UsageDurationData(dataBeans)
            val allTimeMs = UsageTimeUtil.getAllTime(data)
            // 60 * 1000 ms is one minute. Example: 40 s of total use, or an empty list, is only
            // logged. dataBean then stays null, or stays the empty preset.
            if (dataBeans.isNotEmpty() && allTimeMs >= 60 * 1000) {
                summary.dataBean = data
            } else {
                if (AppLogger.LogPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(
                        TAG,
                        "getBizSourceData skip: dataBeans.size=${dataBeans.size}, allTimeMs=$allTimeMs " +
                            "(require nonEmpty and allTime >= 1min)",
                    )
                }
            }
        }.onFailure { e ->
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "getBizSourceData error: ${e.message}")
            }
        }
    }

    /**
     * 执行服务决策
     * @param summary 候选数据
     * @param candidateBiz 候选业务
     */
    override suspend fun decide(
        summary: DeviceNormalSummary?,
        candidateBiz: BriefCandidateBiz,
    ): List<BriefServiceInfo>? {
        // Only a null summary or a null dataBean blocks the decision. An empty bean set by the
        // unauthorized preset passes.
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "getServiceDecisionResult: start")
        }
        if (summary?.dataBean == null) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "getServiceDecisionResult: bizSourceData?.dataBean == null")
            }
            return null
        }
        // runCatching is inline, so the return inside leaves decide directly on success. Only a
        // failure reaches the final return null.
        runCatching {
            // RULE_DAY's service id is used in both day and week mode. It is the only id queried
            // and returned.
            val serviceId = UsagecalculateDecisionRule.RULE_DAY.serviceId
            val serviceIds = listOf(serviceId)
            val cardConfigMap = queryCardConfigByServiceIds(serviceIds)
            // The supported card sizes are listed in the order 2, then 1.
            val layoutType = listOf(2, 1)
            // The configs for this service are keyed by their size. If several configs share a
            // size, associateBy keeps the last one. An id missing from the query result gives an
            // empty map.
            val serviceInfo = BriefServiceInfo(
                serviceId = serviceId,
                serviceType = 99,
                supportCardSizes = layoutType,
                score = candidateBiz.bizScore,
                bizType = candidateBiz.bizType,
                subBizType = BriefSubBizType.DEVICE_APP_USAGE,
                extras = emptyMap<String, Any>(),
                cardConfigMap = cardConfigMap[serviceId]?.associateBy { it.size } ?: emptyMap(),
            )
            val decisionResult = listOf(serviceInfo)
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "getServiceDecisionResult succeed decisionResult:$decisionResult")
            }
            return decisionResult
        }.onFailure { e ->
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "getServiceDecisionResult: error", e)
            }
        }
        // This is reached only after an exception was logged by onFailure.
        return null
    }

    /**
     * 构建摘要
     */
    override fun buildCandidates(summary: DeviceNormalSummary?): SummaryResult? {
        // This produces the headline summary through extractLocalSummaryContent. Each return
        // inside the inline runCatching exits the method directly.
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "extractSummary: start")
        }
        runCatching {
            val usageData = summary?.dataBean
            if (usageData == null) {
                if (AppLogger.LogPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "extractSummary usageData is null")
                }
                return null
            }
            val content = extractLocalSummaryContent(usageData)
            // Content is blank when authorization is missing or summary building failed. Both
            // cases become null here.
            if (content.isBlank()) {
                if (AppLogger.LogPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "extractSummary: localSummaryData?.content.isNullOrBlank()")
                }
                return null
            }
            // The text is treated as a local template summary. No other summary fields are filled.
            val localSummaryData = BriefSummary(content, SummaryType.LOCAL_TEMPLATE)
            val summaryResult = SummaryResult(localSummary = localSummaryData)
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "extractSummary succeed summaryResult:$summaryResult")
            }
            return summaryResult
        }.onFailure { e ->
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "extractSummary: error", e)
            }
        }
        return null
    }

    /**
     * Same flow and null rules as buildCandidates, but the text comes from createDaySummary: top
     * apps, busiest period and conclusion.
     */
    override fun buildResult(summary: DeviceNormalSummary?): SummaryResult? {
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "extractSummary: start")
        }

        runCatching {
            val useData = summary?.dataBean
            if (useData == null) {
                if (AppLogger.LogPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "extractSummary: useData == null")
                }
                return null
            }
            val content = createDaySummary(useData)
            // createDaySummary returns "" when the app is unauthorized, when no top app is found,
            // or when something fails. All three give null here.
            if (content.isBlank()) {
                if (AppLogger.LogPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "extractSummary: localSummaryData?.content.isNullOrBlank()")
                }
                return null
            }
            val localSummaryData = BriefSummary(content, SummaryType.LOCAL_TEMPLATE)

            val summaryResult = SummaryResult(localSummary = localSummaryData)
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "extractSummary succeed summaryResult:$summaryResult")
            }
            return summaryResult
        }.onFailure { e ->
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "extractSummary: error", e)
            }
        }
        return null
    }

    /**
     * 功能描述：设备使用时长摘要
     * @param usageData 应用使用时长
     * @return 设备使用时长摘要
     */
    private fun createDaySummary(usageData: UsageDurationData): String {
        // Reauthorization is checked before authorization, so the prompt text wins whenever
        // shouldReauth is true. An unauthorized state without reauth gives "", which callers turn
        // into null.
        if (UsageDurationAuthUtil.shouldReauth()) {
            return context.getString(R.string.use_device_authorization_normal1)
        } else if (!UsageDurationAuthUtil.isAuthed()) {
            return ""
        } else {
            try {
                val topSummary = UsageTimeUtil.getTodayUseTimeText(usageData)
                val mostTimeType = UsageTimeUtil.getMostTimeType(usageData)
                val mostTypeDes = UsageTimeUtil.getDesByType(mostTimeType ?: 18)
                val totalTime = UsageTimeUtil.getAllTime(usageData)
                val mostTime = UsageTimeUtil.getMostTimeByType(usageData)
                val ruleValues = Conclusion.entries
                val rulesize = ruleValues.size
                // The range 1..rulesize includes both ends, and index ruleIndex - 1 is used below.
                // Example: 3 entries give 1..3 and indices 0..2. If there are no entries, 1..0 is
                // empty and nextInt throws. The catch below then returns "".
                val ruleIndex = Random.nextInt(1..rulesize)
                // 最常使用时间段（按 20:00~24:00 合并计入 18:00~20:00）
                val scene = linkedMapOf<UsagecalculatePeriod, Long>()
                // TIME_20_24 is left out of this list. It is handled only through the fallback
                // below. An hour in none of these ranges and not in TIME_20_24 is dropped.
                val periodList = listOf(
                    UsagecalculatePeriod.TIME_0_6,
                    UsagecalculatePeriod.TIME_6_8,
                    UsagecalculatePeriod.TIME_8_9,
                    UsagecalculatePeriod.TIME_9_12,
                    UsagecalculatePeriod.TIME_12_14,
                    UsagecalculatePeriod.TIME_14_18,
                    UsagecalculatePeriod.TIME_18_20,
                )
                for (appUsage in usageData.beans) {
                    for (hourItem in appUsage.hours) {
                        val hour = hourItem.first
                        val timeCost = hourItem.second
                        // Each hour item is a pair of hour and time spent. firstOrNull takes the
                        // first listed period whose range holds the hour. Example: hour 21 with 30
                        // min matches no listed period, falls in TIME_20_24, and is added to
                        // TIME_18_20.
                        val targetPeriod = periodList.firstOrNull { hour in it.hourRange }
                            ?: if (hour in UsagecalculatePeriod.TIME_20_24.hourRange) {
                                UsagecalculatePeriod.TIME_18_20
                            } else {
                                null
                            }
                        targetPeriod?.let {
                            // accumulateTime adds to the entry for the period. The linked map
                            // keeps periods in the order they were first seen.
                            UsageTimeUtil.accumulateTime(scene, it, timeCost)
                        }
                    }
                }
                // This total covers only the hours assigned to a period, not every hour in the
                // data.
                val allUseTime = scene.values.sum()
                // On a tie, maxByOrNull returns the first largest entry, so the period seen first
                // wins. An empty map gives null.
                val resultPeriod = scene.maxByOrNull { it.value }
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, "UsagecalculateUtil", "")) {
                    AppLogger.d(
                        "UsagecalculateUtil",
                        "getMostUsePeriod resultPeriod:$resultPeriod,allUseTime:$allUseTime",
                    )
                }
                // The triple holds the period, its time and the mapped total. Only the period's
                // des is used below. When no hour was mapped, a null period text is passed to the
                // template.
                val mostUsePeriod = resultPeriod?.let { Triple(resultPeriod.key, resultPeriod.value, allUseTime) }
                // 最常启用应用
                val appName = UsageTimeUtil.getAppUsageTimeList(usageData)
                // The first entry's name is treated as the top app and the second as the
                // runner-up. A null or empty top name skips the template and reaches the error
                // log.
                val applist = appName.firstOrNull()?.first
                if (!applist.isNullOrEmpty()) {
                    val sndApplist = appName.getOrNull(1)?.first
                    // Week mode uses use_device_normal_day1, and day mode uses
                    // use_device_normal_day.
                    val templateWeek = if (DateRangeUtils.isWeekMode()) {
                        R.string.use_device_normal_day1
                    } else {
                        R.string.use_device_normal_day
                    }
                    // ruleIndex - 1 is always within 0 until size when there are entries, so the
                    // last-entry fallback only guards the index.
                    val conclusion = ruleValues.getOrElse(ruleIndex - 1) { ruleValues.last() }
                    // Example: "A" and "B" give "A、B等应用上". A blank runner-up gives "A上".
                    val top2AppName = if (!sndApplist.isNullOrBlank()) {
                        applist + "、$sndApplist" + "等应用上"
                    } else {
                        "${applist}上"
                    }

                    // The arguments go in this order: app phrase, period description, conclusion
                    // word.
                    val resultsummary = context.getString(
                        templateWeek,
                        top2AppName,
                        mostUsePeriod?.first?.des,
                        conclusion.word,
                    )
                    if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.d(TAG, "createDaySummary extractLocalSummaryContent template1: $resultsummary")
                    }
                    return resultsummary
                }
                if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.e(TAG, "createDaySummary top1 is null")
                }
            } catch (e: Throwable) {
                if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.e(TAG, "createDaySummary getCommonSummary error: $e")
                }
            }
        }
        return ""
    }

    /**
     * 功能描述：设备使用时长摘要
     * @param usageData 应用使用时长
     * @return 设备使用时长摘要
     */
    private fun extractLocalSummaryContent(usageData: UsageDurationData): String {
        // The reauthorization prompt is formatted with the highlight_color_gradient resource
        // string as its argument. This differs from createDaySummary, which uses a plain string.
        if (UsageDurationAuthUtil.shouldReauth()) {
            return context.getString(
                R.string.use_device_authorization_top,
                context.resources.getString(R.string.highlight_color_gradient),
            )
        } else if (!UsageDurationAuthUtil.isAuthed()) {
            return ""
        } else {
            try {
                val topTime = UsageTimeUtil.getTodayUseTimeText(usageData)
                val templateTop = if (DateRangeUtils.isWeekMode()) {
                    R.string.use_device_top_day1
                } else {
                    R.string.use_device_top_day
                }
                // This test is equivalent to not being in week mode. Only the day template gets
                // the video or game clause, and week mode gets "".
                val durationWord = if (templateTop != R.string.use_device_top_day1) {
                    DurationProcessor.Companion.getDurationWord(usageData)
                } else {
                    ""
                }
                // Only the total time text is wrapped in the gradient. The clause is appended
                // after the closing tag, for example "<gradient …>5小时</gradient>，视频时长2小时40分钟".
                val topSummary = applyGradientColor(context, topTime)
                val resultSummary = context.getString(
                    templateTop,
                    topSummary + durationWord,
                )
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.d(TAG, "extractLocalSummaryContent template1: $resultSummary")
                }
                return resultSummary
            } catch (e: Throwable) {
                if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.e(TAG, "getCommonSummary error: $e")
                }
            }
        }
        return ""
    }

    /**
     * 按serviceId查询所有尺寸组合
     */
    private suspend fun queryCardConfigByServiceIds(serviceIds: List<String>): Map<String, List<CardConfigInfo>> {
        // The manager's result, keyed by serviceId, is logged and returned unchanged. decide takes
        // only its own id from it.
        val result = CardConfigDataManager.getInstance(context)
            .queryCardConfigByServiceIds(serviceIds, true)
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "queryCardConfigByServiceIds serviceId:$serviceIds，result:$result")
        }
        return result
    }
}
