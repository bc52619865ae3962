/*
 * Turns the device's mobile-traffic figures into short summary text and a card decision for the
 * data-usage sub-business. fetchUsage stores a traffic summary in the shared DeviceNormalSummary,
 * and decide, buildCandidates and buildResult read that summary.trafficData. buildCandidates
 * builds a short top line through getTopLocalSummary. buildResult builds a longer text through
 * processTrafficData and handleTrafficDataType, which pick day, week or month wording from
 * trafficData.dataType. Several steps compare mobile bytes against a floor of 0.05 * 1024 * 1024 =
 * 52428.8 bytes.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz

import teltavel.SettingsProviderHolder
import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.device.BizServiceProvider
import com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.bean.AppType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.settings.data.ValteVexType
import summary.DeviceNormalSummary
import app.log.AppLogger
import traffic.ByteFormatUtils
import traffic.TrafficSummaryUtils
import app.traffic.AppTrafficData
import app.traffic.TrafficData
import app.traffic.TrafficDetailData as TrafficSummaryDetail
import kotlin.math.abs

/**
 * Holds no mutable state of its own. Each method reads its input from the DeviceNormalSummary
 * passed in, and Context is used only to fetch the traffic summary and to resolve string
 * resources.
 */
class DeviceDataUsageProcessor(private val context: Context) : BizServiceProvider {

    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.DEVICE_DATA_USAGE

    /**
     * If the data-usage switch is off, summary.trafficData is not touched. If the fetch throws,
     * the error is only logged and trafficData keeps whatever value it had before, so the later
     * steps see null or older data.
     */
    override suspend fun fetchUsage(summary: DeviceNormalSummary) {
        val isTrafficUsageEnabled = SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.DATA_USAGE)
        if (!isTrafficUsageEnabled) {
            AppLogger.d(TAG, "getBizSourceData: 用机流量开关已关闭，跳过拉取")
            return
        }
        try {
            val trafficSummary = TrafficSummaryUtils.instance.getTrafficSummary(context)
            summary.trafficData = trafficSummary
        } catch (ex: Throwable) {
            AppLogger.e(TAG, "getBizSourceData error: ${ex.message}")
        }
    }

    /**
     * Returns at most one BriefServiceInfo. An offer is made only when this month's mobile bytes
     * are known and at least 52428.8, and neither app list has exactly 1 or 2 entries. The score
     * and bizType are copied from the candidate.
     */
    override suspend fun decide(
        summary: DeviceNormalSummary?,
        candidate: BriefCandidateBiz,
    ): List<BriefServiceInfo> {
        if (summary == null) {
            return emptyList()
        }
        val trafficData = summary.trafficData
        val consumedMonthMobileTrafficByte =
            trafficData?.monthTrafficData?.mobileData?.trafficByte
        // A missing list counts as size 0, which falls outside 1..2. So a null or empty list does
        // not block the card; only a list with one or two apps does.
        val muchAppForMonth = (trafficData?.monthTrafficData?.appTrafficList?.size
            ?: 0) in 1..2
        val muchAppForDay = (trafficData?.dayTrafficData?.appTrafficList?.size
            ?: 0) in 1..2
        // Example: month list size 2 and day list size 5 give true for the month check, so
        // isFewForAppList is true and decide returns an empty list.
        val isFewForAppList = muchAppForMonth || muchAppForDay
        // A Long is compared against the Double 52428.8, so 52428 bytes fails the check and 52429
        // bytes passes it.
        if (consumedMonthMobileTrafficByte != null &&
            consumedMonthMobileTrafficByte >= 0.05 * 1024 * 1024 &&
            !isFewForAppList
        ) {
            val serviceInfoList = arrayListOf(
                BriefServiceInfo(serviceId = "", serviceType = 99, supportCardSizes = listOf(2), score = candidate.bizScore, bizType = candidate.bizType, subBizType = BriefSubBizType.DEVICE_DATA_USAGE, extras = mapOf())
            )
            AppLogger.d(TAG, "getServiceDecisionResult list: $serviceInfoList")
            return serviceInfoList
        }
        AppLogger.d(
            TAG,
            "checkShowTraffic monthByte： $consumedMonthMobileTrafficByte" +
                    "，isNotEnoughList:$isFewForAppList",
        )
        return emptyList()
    }

    /**
     * Any Throwable raised while building the text is caught and turned into null. A summary whose
     * content is null or blank also gives null, so callers get either a non-blank summary or null.
     */
    override fun buildCandidates(summary: DeviceNormalSummary?): SummaryResult? {
        return try {
            val topLocalSummary: BriefSummary? = getTopLocalSummary(context, summary)

            // The result is built before the blank check, but the explicit return null inside try
            // leaves it unused in that case.
            val summaryResult = SummaryResult(topLocalSummary)

            if (topLocalSummary == null || topLocalSummary.content.isNullOrBlank()) {
                AppLogger.w(TAG, "extractTopSummary topLocalSummary null")
                return null
            }

            AppLogger.d(TAG, "extractTopSummary summaryResult: $summaryResult")
            return summaryResult
        } catch (ex: Throwable) {
            AppLogger.e(TAG, "extractTopSummary error: ${ex.message}")
            null
        }
    }

    /**
     * Gives null when there is no summary, when month data or its mobile bytes are missing, or
     * when month bytes are below 52428.8. Otherwise the text from processTrafficData is wrapped,
     * unless that text is blank.
     */
    override fun buildResult(
        summary: DeviceNormalSummary?,
    ): SummaryResult? {
        if (summary == null) {
            return null
        }
        // This local shadows the summary parameter; after the run block it holds the built
        // BriefSummary or null.
        val summary = run {
            val trafficData = summary.trafficData
            val monthTrafficData = trafficData?.monthTrafficData
            val monthMobileTrafficByte = monthTrafficData?.mobileData?.trafficByte
            if (trafficData == null || monthTrafficData == null ||
                monthMobileTrafficByte == null || monthMobileTrafficByte < 0.05 * 1024 * 1024
            ) {
                AppLogger.d(TAG, "getLocalSummary return null $monthMobileTrafficByte")
                // This leaves only the run block, so the blank check below still executes and
                // turns this null into a null result.
                return@run null
            }
            processTrafficData(
                trafficData,
                context,
                trafficData.dataType,
                monthTrafficData
            )
        }

        if (summary == null || summary.content.isNullOrBlank()) {
            AppLogger.w(TAG, "extractNormalSummary  null")
            return null
        }
        return SummaryResult(summary)
    }


    /**
     * Wraps a non-empty template string as a LOCAL_TEMPLATE summary. An empty string, which the
     * builders return for unhandled cases, becomes null.
     */
    private fun processTrafficData(
        trafficData: TrafficData,
        context: Context,
        dataType: Int,
        monthTrafficData: TrafficSummaryDetail
    ): BriefSummary? {
        val summaryText = handleTrafficDataType(trafficData, context, dataType, monthTrafficData)
        if (summaryText.isNotEmpty()) return BriefSummary(
            content = summaryText,
            summaryType = SummaryType.LOCAL_TEMPLATE
        )
        return null
    }

    /**
     * Dispatches on the dataType code. Day and day-before-yesterday both use the day builder,
     * month and previous month use the month builder, and both week codes use handleWeekData. Any
     * other code gives an empty string.
     */
    private fun handleTrafficDataType(
        trafficData: TrafficData,
        context: Context,
        dataType: Int,
        monthTrafficData: TrafficSummaryDetail,
    ): String {
        AppLogger.d(TAG, "getLocalSummary trafficData: $trafficData, dataType$dataType")
        return when (dataType) {
            DATA_DAY, DATA_BEFORE_YESTERDAY -> {
                val dayTrafficData = trafficData.dayTrafficData
                createDaySummaryStringSpannable(
                    context,
                    dayTrafficData?.mobileData?.trafficString,
                    monthTrafficData.mobileData.trafficString,
                    dayTrafficData,
                    dataType
                )
            }

            DATA_MONTH, DATA_BEFORE_MONTH -> {
                val mobileData = monthTrafficData.mobileData
                // A month with zero mobile bytes gives an empty string. buildResult's 52428.8
                // floor normally keeps this case out already.
                if (mobileData.trafficByte == 0L) {
                    return ""
                }
                createTop2DetailStringSpannable(
                    context,
                    monthTrafficData,
                    trafficData.lastMonthTrafficData,
                    mobileData.trafficString,
                    dataType,
                    DATA_MONTH,
                    DATA_BEFORE_MONTH
                )
            }

            DATA_WEEK, DATA_BEFORE_WEEK -> {
                handleWeekData(trafficData, context, dataType, monthTrafficData)
            }

            else -> ""
        }
    }

    /**
     * Builds the week text in this order: the total line, an optional comparison with the week
     * before, the top one or two usage types, then this month's total. Last week's mobile bytes
     * must be known and at least 52428.8, or the result is empty.
     */
    private fun handleWeekData(
        trafficData: TrafficData,
        context: Context,
        dataType: Int,
        monthTrafficData: TrafficSummaryDetail
    ): String {
        val lastWeekTrafficData = trafficData.lastWeekTrafficData
        val mobileData = lastWeekTrafficData?.mobileData
        val trafficByte = lastWeekTrafficData?.mobileData?.trafficByte
        if (mobileData == null || trafficByte == null || trafficByte < 0.05 * 1024 * 1024) {
            AppLogger.w(TAG, "$trafficByte")
            return ""
        }
        val summaryOfWeekBuilder = StringBuilder()
        val monthWeekSummary = createWeekSummaryStringSpannable(
            context = context,
            dataType = dataType,
            dataValue = mobileData.trafficString
        )
        summaryOfWeekBuilder.append(monthWeekSummary)
        val beforeLastWeekTrafficData = trafficData.beforeLastWeekTrafficData

        // The comparison runs only when the week before has a positive byte count. Example: last
        // week 200000 and the week before 150000 give rise 50000, so the add text with
        // formatBytes(50000) is followed by "(+", the percent from getRatioPercent(50000, 150000),
        // and "%)".
        beforeLastWeekTrafficData?.mobileData?.trafficByte?.let {
            if (it > 0) {
                val rise = mobileData.trafficByte - it
                val absRise = abs(rise)
                val riseRatio = ByteFormatUtils.getRatioPercent(absRise, it)
                val sign = if (rise > 0) {
                    "+"
                } else {
                    "-"
                }
                // Equal totals append nothing here, so the text goes straight from the total line
                // to the usage-type lines.
                if (rise != 0L) {
                    if (rise > 0) {
                        summaryOfWeekBuilder.append(
                            context.getString(R.string.traffic_normal_summary_week_add_early, ByteFormatUtils.formatBytes(rise))
                        )
                    } else {
                        summaryOfWeekBuilder.append(
                            context.getString(R.string.traffic_normal_summary_week_educe_early, ByteFormatUtils.formatBytes(absRise))
                        )
                    }
                    summaryOfWeekBuilder.append("(")
                        .append(sign)
                        .append(riseRatio)
                        .append("%)")
                } else {
                    AppLogger.w(TAG, "weekRise no rise")
                }
            }
        }
        // This is true whenever the week before has any byte value, including 0. In that case only
        // the first usage type is listed, even though no comparison was appended.
        val deafultList = beforeLastWeekTrafficData?.mobileData?.trafficByte != null
        // Usage types are summed per type, and each share is computed with getRatioString against
        // last week's total mobile bytes.
        val topList = getTopUsageTypes(lastWeekTrafficData?.appTrafficList)
        val top1 = topList?.firstOrNull()
        if (top1 != null) {
            summaryOfWeekBuilder.append(
                context.getString(
                    R.string.traffic_normal_summary_detail,
                    top1.first,
                    ByteFormatUtils.getRatioString(top1.second, mobileData.trafficByte)
                )
            )
        }

        // 没有上上周数据时再补充第二名
        if (!deafultList) {
            // This rebuilds the same list as above and takes its second entry. When only one usage
            // type exists, nothing more is added.
            val top2 = getTopUsageTypes(lastWeekTrafficData?.appTrafficList)?.getOrNull(1)
            if (top2 != null) {
                summaryOfWeekBuilder.append(
                    context.getString(
                        R.string.traffic_normal_summary_detail,
                        top2.first,
                        ByteFormatUtils.getRatioString(top2.second, mobileData.trafficByte)
                    )
                )
            }
        }

        summaryOfWeekBuilder.append(
            context.getString(R.string.traffic_normal_summary_latter_half, monthTrafficData.mobileData.trafficString)
        )

        return summaryOfWeekBuilder.toString()
    }

    /**
     * DATA_BEFORE_WEEK selects the "early" wording. Every other code, including DATA_WEEK, uses
     * the plain week string with the formatted total.
     */
    private fun createWeekSummaryStringSpannable(
        context: Context,
        dataType: Int,
        dataValue: String
    ): String {
        val summaryString: String
        if (dataType == DATA_BEFORE_WEEK) {
            summaryString =
                context.getString(R.string.traffic_normal_summary_week_early, dataValue)
        } else {
            summaryString = context.getString(R.string.traffic_normal_summary_week, dataValue)
        }
        return summaryString
    }


    /**
     * Starts with the month or previous-month total line; a dataType matching neither code leaves
     * that line empty. It then adds a change against last month, and only the first usage type
     * with its share of this month's bytes.
     */
    private fun createTop2DetailStringSpannable(
        context: Context,
        trafficData: TrafficSummaryDetail,
        lastMonthTrafficData: TrafficSummaryDetail?,
        dataValue: String,
        dataType: Int,
        dataMonth: Int,
        dataBeforeMonth: Int
    ): String {
        val builder = StringBuilder()
        var summaryString = ""
        if (dataType == dataMonth) { // 本月
            summaryString =
                context.getString(R.string.traffic_normal_summary_month, dataValue)
        } else if (dataType == dataBeforeMonth) {
            summaryString =
                context.getString(R.string.traffic_normal_summary_month_early, dataValue)
        }

        builder.append(summaryString)

        val month = trafficData.mobileData.trafficByte
        val beforeLastMonth = lastMonthTrafficData?.mobileData?.trafficByte
        // No comparison is added when last month is unknown, when last month is zero (which avoids
        // a zero divisor), or when the totals are equal. Example: this month 300000 and last month
        // 200000 give rise 100000, formatted with the ratio getRatioString(100000, 200000).
        if (beforeLastMonth != null) {
            val rise = month - beforeLastMonth
            if (rise != 0L && beforeLastMonth != 0L) {
                val exceedRatioStr = ByteFormatUtils.getRatioString(abs(rise), beforeLastMonth)
                if (rise > 0) {
                    builder.append(
                        context.getString(
                            R.string.traffic_normal_summary_month_add_early,
                            ByteFormatUtils.formatBytes(rise),
                            exceedRatioStr
                        )
                    )
                } else {
                    builder.append(
                        context.getString(
                            R.string.traffic_normal_summary_month_educe_early,
                            ByteFormatUtils.formatBytes(abs(rise)),
                            exceedRatioStr
                        )
                    )
                }
            }
        }

        val topUsageTypes = getTopUsageTypes(
            trafficData.appTrafficList
        )

        val top1 = topUsageTypes?.firstOrNull()
        if (top1 != null) {
            builder.append(
                context.getString(
                    R.string.traffic_normal_summary_detail,
                    top1.first,
                    ByteFormatUtils.getRatioString(top1.second, trafficData.mobileData.trafficByte)
                )
            )
        }

        return builder.toString()
    }

    /**
     * The full day line needs a first app entry, a day total above 52428.8 (strictly greater,
     * unlike the other checks), and a ratio. If the day is above the floor but has no app list,
     * neither the full line nor the low line is added, and only the month total remains.
     */
    private fun createDaySummaryStringSpannable(
        context: Context,
        dayValue: String?,
        monthValue: String,
        trafficDayData: TrafficSummaryDetail?,
        dataType: Int
    ): String {
        val builder = StringBuilder("")

        val valueLong = trafficDayData?.mobileData?.trafficByte
        val isSummary = valueLong != null && valueLong > 0.05 * 1024 * 1024

        // This uses the first app entry's own bytes as listed, not a total grouped by usage type,
        // so the order of the list supplied in trafficData decides which app counts as the top
        // one.
        val top1Traffic =
            trafficDayData?.appTrafficList?.firstOrNull()?.mobileDetail?.trafficData?.trafficByte
        val top2Mobile: String = getTop2Traffic(context, trafficDayData)
        val top1Ratio = if (top1Traffic != null && valueLong != null) {
            ByteFormatUtils.getRatioString(top1Traffic, valueLong)
        } else {
            null
        }

        // DATA_BEFORE_YESTERDAY picks the "day1" templates; DATA_DAY and anything else reaching
        // here use the plain day templates.
        val summaryResId = if (dataType == DATA_BEFORE_YESTERDAY) {
            R.string.traffic_normal_summary_day1
        } else {
            R.string.traffic_normal_summary_day
        }
        if (top1Traffic != null && top1Ratio != null && isSummary) {
            builder.append(context.getString(summaryResId, dayValue, top2Mobile, top1Ratio))
        }

        val lowResId = if (dataType == DATA_BEFORE_YESTERDAY) {
            R.string.traffic_normal_summary_day_low1
        } else {
            R.string.traffic_normal_summary_day_low
        }
        // At or below the floor, including a missing day total, the low-usage sentence is added in
        // place of the detailed one.
        if (!isSummary) {
            builder.append(context.getString(lowResId))
        }
        builder.append(
            context.getString(
                R.string.traffic_normal_summary_day_latter_half,
                monthValue
            )
        )
        return builder.toString()
    }

    /**
     * Builds the "most used apps" label from the first one or two app names in list order, joined
     * with "、". The second name is added only when it is non-empty.
     */
    private fun getTop2Traffic(
        context: Context,
        trafficDayData: TrafficSummaryDetail?,
    ): String {
        val appTrafficList = trafficDayData?.appTrafficList
        val top1AppName = appTrafficList?.firstOrNull()?.appName
        val top2AppName = appTrafficList?.getOrNull(1)?.appName
        return if (!top2AppName.isNullOrEmpty()) {
            context.getString(R.string.traffic_normal_most_app) + top1AppName + "、" + top2AppName
        } else {
            context.getString(R.string.traffic_normal_most_app) + top1AppName
        }
    }

    /**
     * Builds the one-line top summary that buildCandidates uses. It needs trafficData and month
     * data, and returns null for zero month bytes in the day and month cases.
     * DATA_BEFORE_YESTERDAY and unknown codes reach the else branch and give null.
     */
    private fun getTopLocalSummary(
        context: Context,
        summary: DeviceNormalSummary?
    ): BriefSummary? {
        val trafficData = summary?.trafficData ?: return null
        val trafficSummaryDetail = trafficData.monthTrafficData ?: return null
        val monthMobileTrafficDayValue = trafficSummaryDetail.mobileData
        val dataType = trafficData.dataType
        when (dataType) {
            DATA_DAY -> {
                val daySummaryDetail = trafficData.dayTrafficData
                val dayMobileTrafficDayValue = daySummaryDetail?.mobileData
                val text: String
                // The day line is skipped only on a zero month total; a missing day value is
                // passed to the string template as null.
                if (monthMobileTrafficDayValue.trafficByte == 0L) {
                    return null
                } else {
                    text = context.getString(
                        R.string.traffic_top_summary_day,
                        dayMobileTrafficDayValue?.trafficString,
                        monthMobileTrafficDayValue.trafficString,
                    )
                    return BriefSummary(text, SummaryType.LOCAL_TEMPLATE)
                }
            }

            DATA_WEEK,
            DATA_BEFORE_WEEK -> {
                val weekMobileTraffic = trafficData.lastWeekTrafficData
                // Week totals are divided by 7, using integer division, to give a per-day average.
                // Example: 700000 bytes gives 100000 per day.
                val weekMobileTrafficDayValue = weekMobileTraffic?.mobileData?.trafficByte?.div(7)
                val weekComparedMobileTraffic = trafficData.beforeLastWeekTrafficData
                val weekComparedMobileTrafficValue = weekComparedMobileTraffic?.mobileData?.trafficByte?.div(7)
                val text: String
                var languageId: Int
                if (weekMobileTrafficDayValue == null) {
                    AppLogger.d(TAG, "getTopLocalSummary weekMobileTrafficDayValue is null")
                    return null
                }
                languageId = R.string.traffic_top_summary_week

                if (dataType == DATA_BEFORE_WEEK) {
                    languageId = R.string.traffic_top_summary_week_early
                }
                text = context.getString(languageId, ByteFormatUtils.formatBytes(weekMobileTrafficDayValue))
                var summary = text
                // Compares per-day averages. Example: 100000 this week against 80000 the week
                // before gives the add text with formatBytes(20000). Equal averages take the
                // reduce branch with formatBytes(0). A missing or zero earlier week adds nothing.
                if (weekComparedMobileTrafficValue != null && weekComparedMobileTrafficValue > 0) {
                    if (dataType == DATA_BEFORE_WEEK) {
                        if (weekMobileTrafficDayValue - weekComparedMobileTrafficValue > 0) {
                            summary += context.getString(R.string.traffic_top_summary_early_add_latter_half, ByteFormatUtils.formatBytes(weekMobileTrafficDayValue - weekComparedMobileTrafficValue))
                        } else {
                            summary += context.getString(R.string.traffic_top_summary_early_educe_latter_half, ByteFormatUtils.formatBytes(weekComparedMobileTrafficValue - weekMobileTrafficDayValue))
                        }
                    } else {
                        if (weekMobileTrafficDayValue - weekComparedMobileTrafficValue > 0) {
                            summary += context.getString(R.string.traffic_top_summary_week_add_latter_half, ByteFormatUtils.formatBytes(weekMobileTrafficDayValue - weekComparedMobileTrafficValue))
                        } else {
                            summary += context.getString(R.string.traffic_top_summary_week_educe_latter_half, ByteFormatUtils.formatBytes(weekComparedMobileTrafficValue - weekMobileTrafficDayValue))
                        }
                    }
                }
                return BriefSummary(
                    content = summary,
                    summaryType = SummaryType.LOCAL_TEMPLATE
                )
            }

            // Same pattern as the week case, but with monthly totals and no per-day division. A
            // zero month total gives null.
            DATA_MONTH,
            DATA_BEFORE_MONTH -> {
                val text: String
                if (monthMobileTrafficDayValue.trafficByte == 0L) {
                    AppLogger.d(TAG, "getTopLocalSummary monthMobileTrafficDayValue is null")
                    return null
                }
                val monthTotal = monthMobileTrafficDayValue.trafficByte

                var summary = ""
                // The run block lets return@run stop after the base text when last month is null
                // or zero, so the summary still returns with just the total.
                run {
                    val lastMonth = trafficData.lastMonthTrafficData
                    val lastMonthTotal = lastMonth?.mobileData?.trafficByte

                    var languageId: Int? = null

                    languageId = R.string.traffic_top_summary_month
                    if (dataType == DATA_BEFORE_MONTH) {
                        languageId = R.string.traffic_top_summary_month_early
                    }
                    text = context.getString(languageId, ByteFormatUtils.formatBytes(monthMobileTrafficDayValue.trafficByte))
                    summary = text
                    if (lastMonthTotal == null ||
                        lastMonthTotal == 0L
                    ) {
                        return@run
                    }
                    // Example: monthTotal 300000 and lastMonthTotal 250000 give the add text with
                    // formatBytes(50000). Equal totals fall into the reduce branch with
                    // formatBytes(0).
                    if (dataType == DATA_BEFORE_MONTH) {
                        if (monthTotal - lastMonthTotal > 0) {
                            summary += context.getString(R.string.traffic_top_summary_month_early_add_latter_half, ByteFormatUtils.formatBytes(monthTotal - lastMonthTotal))
                        } else {
                            summary += context.getString(R.string.traffic_top_summary_month_early_educe_latter_half, ByteFormatUtils.formatBytes(lastMonthTotal - monthTotal))
                        }
                    } else {
                        if (monthTotal - lastMonthTotal > 0) {
                            summary += context.getString(R.string.traffic_top_summary_month_add_latter_half, ByteFormatUtils.formatBytes(monthTotal - lastMonthTotal))
                        } else {
                            summary += context.getString(R.string.traffic_top_summary_month_educe_latter_half, ByteFormatUtils.formatBytes(lastMonthTotal - monthTotal))
                        }
                    }
                }
                return BriefSummary(
                    content = summary,
                    summaryType = SummaryType.LOCAL_TEMPLATE
                )
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Sums mobile bytes per usageType, labels each type with the matching AppType des (or "" when
     * none matches), and sorts with PairTimestampComparator when there is more than one entry. A
     * null list, or an empty list that leaves the map empty, gives null. Two unmatched types both
     * get the label "" but stay separate entries.
     */
    fun getTopUsageTypes(mutableList: List<AppTrafficData>?): ArrayList<Pair<String, Long>>? {
        if (mutableList == null) {
            return null
        }
        val typeTrafficMap = mutableMapOf<Int, Long>()
        for (appData in mutableList) {
            val usageType = appData.usageType
            val trafficByte = appData.mobileDetail.trafficData.trafficByte
            typeTrafficMap[usageType] = typeTrafficMap.getOrDefault(usageType, 0L) + trafficByte
        }
        if (typeTrafficMap.isEmpty()) {
            return null
        }
        val topUsageTypes = ArrayList<Pair<String, Long>>()
        // 将类型转换成 Pair<类型描述, 流量>
        val typeAndTraffic = typeTrafficMap.entries.map { entry ->
            val type = AppType.entries.firstOrNull {
                it.type == entry.key
            }?.des ?: ""
            type to entry.value
        }
        topUsageTypes.addAll(typeAndTraffic)
        if (topUsageTypes.count() > 1) {
            topUsageTypes.sortWith(PairTimestampComparator<Pair<String, Long>>())
        }
        AppLogger.d(TAG, "calculateTopUsageType list" + topUsageTypes)
        return topUsageTypes
    }

    /**
     * Codes compared against trafficData.dataType to choose which period's wording and data are
     * used. DATA_BEFORE_MONTH is internal, so it is visible to other code in the same module.
     */
    companion object {
        private const val TAG = "TrafficProcessor"

        private const val DATA_DAY = 1
        private const val DATA_WEEK = 2
        private const val DATA_MONTH = 3
        private const val DATA_BEFORE_WEEK = 4
        internal const val DATA_BEFORE_MONTH = 5
        private const val DATA_BEFORE_YESTERDAY = 6
    }
}
