/*
 * Turns raw sleep records into the sleep part of a daily brief. fetchData pulls recent records
 * from HealthDataManager, groups the code-1 periods of the current sleep day and of the day before
 * into AggregateSleepData, and writes both onto the shared HealthSourceData.
 * getServiceAndPutSubServiceMap reads those aggregates and the current time slice to decide which
 * service cards to offer. fillHealthData and buildSummary then look at which service IDs ended up
 * in that list to pick the top line, the plain summary and an optional model-generated summary
 * flow. buildCardData reads the same aggregate, or a developer data source when one is available,
 * to fill the small and wide greeting cards, so every reader depends on fetchData having run first
 * on the same HealthSourceData.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.util.Log
import android.content.Context
import android.icu.util.Calendar
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.Injector
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.base.PoiSceneService
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthDataSource
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSourceData
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSubBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthTextFormatter
import com.garsatia.teltavel.datamanager.bizprocessor.health.Time
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.settings.data.ValteVexType
import content.TextContent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import app.log.AppLogger
import teltavel.SettingsProviderHolder as PantanalSettingsSdk
import app.timeslice.currentTimeSlice
import app.health.manager.HealthDataManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * 睡眠数据处理器
 *
 * 负责睡眠数据的获取、处理和摘要生成
 *
 * @property context Android 上下文
 */
class SleepProcessor(internal val context: Context) : HealthSubBizProcessor {
    /**
     * The type returned here is also the key under which getServiceAndPutSubServiceMap stores its
     * service list, and it stores the list only when the list is non-empty.
     */
    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.HEALTH_SLEEP_DATA

    /**
     * 获取睡眠数据
     *
     * 1. 获取睡眠数据
     * 2. 计算当天和前一天的汇总数据
     * 3. 保存最后一条睡眠数据
     * 4. 打印最近7次睡眠详情
     *
     * @param briefRequest 简报候选业务（未使用）
     * @param healthSourceData 健康数据源
     * @param timeSlice 时间片（未使用）
     * @param sourceEnum 业务来源枚举
     * @return 无实际返回值，结果保存在 healthSourceData 对象中
     */
    override suspend fun fetchData(
        briefRequest: BriefCandidateBiz,
        healthSourceData: HealthSourceData?,
        timeSlice: TimeSlice,
        sourceEnum: BizSourceCallerType
    ) {
        // All the work happens in fetchBizSourceData, which writes its results into
        // healthSourceData. Its Unit? result is dropped, and briefRequest and timeSlice are not
        // used on this path.
        fetchBizSourceData(healthSourceData, sourceEnum)
        return Unit
    }

    /**
     * 构建睡眠卡片数据
     *
     * 生成 2x2 或 2x4 睡眠摘要卡片
     *
     * 注意：根据业务流程，只允许 2x2 和 2x4 两种卡片规格的生成。
     *
     * @param cardType 卡片类型（BIG 或 SMALL）
     * @param healthSourceData 健康数据源
     * @param timeSlice 时间片，仅 6、9、12 点时段生成
     * @return 睡眠卡片实体，如果不满足条件则返回 null
     */
    override fun buildCardData(
        cardType: CardType,
        healthSourceData: HealthSourceData?,
        timeSlice: TimeSlice
    ): GreetingEntity? {
        // Cards are built only for slices ending at 6, 9 or 12. Any other end hour returns null
        // before any data is read.
        if (timeSlice.endTimeHour == 6 || timeSlice.endTimeHour == 9 || timeSlice.endTimeHour == 12) {
            // When a developer HealthDataSource is injected and reports itself available, its
            // result replaces the fetched aggregate entirely, so the card follows that source even
            // if healthSourceData holds real data. Otherwise the card uses todayAggregateSleep as
            // last written by fetchBizSourceData.
            val healthDataSource = Injector.injectFactoryForDeveloper<HealthDataSource>()
            // 1. 数据准备（使用 Mock 数据或真实数据）
            val sleepData: AggregateSleepData? = if (healthDataSource != null && healthDataSource.isAvailable()) {
                // 使用 Mock 数据源时，直接获取处理后的数据
                healthDataSource.getSubBizResult()
            } else {
                // 有真实数据时，使用真实数据
                healthSourceData?.todayAggregateSleep
            }
            // 记录数据状态
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                val dataExists = sleepData != null
                val totalSleepTime = sleepData?.totalSleepTime
                val useMockData = healthDataSource?.isAvailable() == true
                AppLogger.info(TAG, "getCardSummary 数据状态: 当天数据存在=$dataExists, totalSleepTime=${totalSleepTime}分钟 " +
                    " useMockData: $useMockData", false, "", false, 1, false, null)
            }
            // 2. 校验睡眠数据基本条件
            if (sleepData != null && validateSleepDataCondition(sleepData, SleepDataValidationLevel.BASIC_CHECK)) {
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, " getCardSummary  cardType $cardType", false, "", false, 1, false, null)
                }
                // 使用 aggregate 处理后的数据
                val totalSleepTime = sleepData.totalSleepTime
                // 3. 根据卡片类型返回对应摘要
                val summary = when (cardType) {
                    // 小卡片 2x2：展示睡眠总时长
                    CardType.CARD_2X2 -> {
                        // Only a positive total gets the 2x2 text. The duration string comes from
                        // HealthTextFormatter and fills the sleep_card_summary_2x2 template.
                        if (totalSleepTime > 0) {
                            context.getString(
                                R.string.sleep_card_summary_2x2,
                                HealthTextFormatter.formatCardDuration(context, totalSleepTime)
                            )
                        } else {
                            null
                        }
                    }

                    // 大卡片 2x4：缓存文字 + 睡眠时长
                    CardType.CARD_4X2 -> {
                        if (totalSleepTime > 0) {
                            // 从 GreetingHandler 获取缓存结果
                            val cachedResult = GreetingHandler.pickRandomTitle()

                            // The wide card puts the second element of a random title from
                            // GreetingHandler in front of the duration sentence, joined by a
                            // full-width comma. When pickRandomTitle gives null, that prefix is
                            // the empty string.
                            val editGuide = context.getString(
                                R.string.sleep_card_summary_2x4,
                                HealthTextFormatter.formatCardDuration(context, totalSleepTime)
                            )
                            val cachedTime = cachedResult?.second ?: ""
                            "$cachedTime，$editGuide"
                        } else {
                            null
                        }
                    }

                    else -> null
                }
                // 4. 构建返回实体
                return if (summary != null) {
                    // A null summary gives no entity rather than an empty one. This happens for
                    // card types other than CARD_2X2 and CARD_4X2, or for a non-positive total.
                    GreetingEntity(content = TextContent(summary))
                } else {
                    null
                }
            } else {
                // Reached when the chosen data is null or its total sleep time is zero or less,
                // which is what BASIC_CHECK rejects.
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(TAG, "getCardSummary 不满足生成条件", false, "", false, 1, false, null)
                }
                return null
            }
        } else {
            return null
        }
    }

    /**
     * 构建服务信息并放入子服务表
     *
     * @param briefRequest 简报候选业务
     * @param jsonObjectList 子服务表
     * @param result 健康数据结果
     * @return 服务信息列表
     */
    override suspend fun getServiceAndPutSubServiceMap(
        briefRequest: BriefCandidateBiz,
        jsonObjectList: ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>,
        result: HealthSourceData?
    ): List<BriefServiceInfo>? {
        // 检查总开关是否开启
        if (!PantanalSettingsSdk.valteVexProvider.isSwitchEnabled(ValteVexType.SLEEP_HEALTH)) {
            // With the sleep switch off, no services are built and the shared map is not written.
            return null
        }
        // This method takes no slice parameter, so the branch below follows the slice that is
        // current at call time.
        val timeSlice = currentTimeSlice()
        val serviceInfoList = mutableListOf<BriefServiceInfo>()

        // End hours 4 and 24 go to the night rules, and 6, 9 and 12 go to the morning rules. Every
        // other hour only logs and leaves the list empty, so the method returns null.
        when (timeSlice.endTimeHour) {
            // 凌晨、深夜时段
            4, 24 -> {
                // Android 16 及以上才展示就寝卡和睡眠卡片
                if (ApplicationUtil.isAboveOsVersion14()) {
                    // When the OS check fails, nothing is added at night, so the method returns
                    // null for these slices.
                    handleNightPeriod(result, briefRequest, serviceInfoList)
                } else {
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.info(TAG, "<OS16, Do not show bedtime + sleep status", false, "", false, 1, false, null)
                    }
                }
            }
            // 早晨、中午时段
            6, 9, 12 -> {
                // Morning uses FULL_CHECK through handleMorningPeriod. A day whose longest code-1
                // period is under 180 minutes therefore gets no service here, even though
                // buildCardData's BASIC_CHECK would accept the same data.
                val todayVerifySleep: AggregateSleepData? = result?.todayAggregateSleep
                // 不展示就寝卡，直接检查是否有睡眠数据展示睡眠卡片
                handleMorningPeriod(todayVerifySleep, briefRequest, serviceInfoList)
            }

            else -> {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(TAG, "getServiceAndPutSubServiceMap timeSlice: ${timeSlice.endTimeHour}", false, "", false, 1, false, null)
                }
            }
        }
        // The shared map is written only when at least one service was added. An empty result
        // leaves any earlier HEALTH_SLEEP_DATA entry in the map untouched and returns null.
        return if (serviceInfoList.isNotEmpty()) {
            // ✅ 存储结果并返回
            jsonObjectList[BriefSubBizType.HEALTH_SLEEP_DATA] = serviceInfoList
            serviceInfoList
        } else {
            null
        }
    }

    /**
     * 提取置顶摘要（第一条摘要）
     *
     * 当服务列表中包含睡眠卡且不包含就寝卡时，生成置顶摘要
     *
     * 使用 highlight_color_sleep 高亮睡眠时长
     *
     * @param result 健康数据结果
     * @param briefRequest 简报候选业务（未使用）
     * @param serviceInfoList 服务信息列表
     * @return 置顶摘要结果，如果不满足条件则返回 null
     */
    override suspend fun fillHealthData(
        result: HealthSourceData?,
        serviceInfoList: List<BriefServiceInfo>
    ): SummaryResult? {
        // 🌟 有睡眠卡且没有就寝卡时才生成
        val hasSleepService = hasSleepService(serviceInfoList)
        // This is the ID that handleNightPeriod passes to buildServiceInfo. When it is present
        // this method returns null, and buildSummary answers with its day-indexed template
        // instead.
        val hasBedtime = serviceInfoList.any { it.serviceId == "536879070" }
        if (!hasSleepService || hasBedtime) {
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "extractTopSummary 服务列表中不包含睡眠卡，跳过置顶摘要生成", false, "", false, 1, false, null)
            }
            return null
        }
        // 开始生成置顶摘要（睡眠：环比显示）
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "extractTopSummary 开始生成置顶摘要", false, "", false, 1, false, null)
        }
        // Only BASIC_CHECK applies here, so a positive total is enough even without a single
        // period of 180 minutes or more.
        val todayVerifySleep = result?.todayAggregateSleep
        // 记录数据状态
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            val dataExists = todayVerifySleep != null
            val totalSleepTime = todayVerifySleep?.totalSleepTime
            AppLogger.info(TAG, "extractTopSummary 数据状态: 当天数据存在=$dataExists, totalSleepTime=${totalSleepTime}分钟", false, "", false, 1, false, null)
        }
        // 校验睡眠数据基本条件
        if (!validateSleepDataCondition(todayVerifySleep, SleepDataValidationLevel.BASIC_CHECK)){
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "extractTopSummary 不满足生成条件", false, "", false, 1, false, null)
            }
            return null
        }
        // Yesterday's aggregate comes from the same fetch. A null aggregate or a non-positive
        // total switches to the template without the comparison clause.
        val aggregate = result?.yesterdayAggregateSleep
        val summary = todayVerifySleep?.let { sleepData ->
            val duration = HealthTextFormatter.formatSleepDuration(context, sleepData.totalSleepTime)
            val highlightColorSleep = context.getString(R.string.highlight_color_sleep)
            // 构建完整的摘要文本（有昨日数据时包含对比信息）
            if (aggregate != null && aggregate.totalSleepTime > 0) {
                // 计算数值差异
                val diffMinutes = sleepData.totalSleepTime - aggregate.totalSleepTime
                // Worked example: today 420 minutes and yesterday 390 give diffMinutes 30 and an
                // increase clause. 360 against 390 gives -30, which abs turns into 30 for a
                // decrease clause. Equal totals add nothing.
                val comparison = when {
                    diffMinutes > 0 -> {
                        val diff = HealthTextFormatter.formatSleepDuration(context, diffMinutes)
                        "，增加了$diff"
                    }

                    diffMinutes < 0 -> {
                        val diff = HealthTextFormatter.formatSleepDuration(context, abs(diffMinutes))
                        "，减少了$diff"
                    }
                    else -> ""
                }

                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "buildTopSummaryWithComparison 对比数据: 今日=${sleepData.totalSleepTime}分钟, " +
                            "昨日=${aggregate.totalSleepTime}分钟, 差异=${diffMinutes}分钟",
                        false, "", false, 1, false, null
                    )
                }
                // 使用带对比的模板
                context.getString(R.string.sleep_top_summary_format_with_comparison, highlightColorSleep, duration, comparison)
            } else {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "buildTopSummaryWithComparison 无昨日数据，仅显示今日时长", false, "", false, 1, false, null)
                }
                // 不带对比的模板
                context.getString(R.string.sleep_top_summary_format, highlightColorSleep, duration)
            }
        }
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "extractTopSummary 置顶摘要生成成功: summary=$summary", false, "", false, 1, false, null)
        }
        // Once the check above has passed, the today aggregate is non-null, so summary holds text
        // here. It is tagged as a local template result.
        return summary?.let {
            SummaryResult(
                BriefSummary(it, SummaryType.LOCAL_TEMPLATE),
            )
        }
    }

    /**
     * 提取普通摘要
     *
     * 有就寝卡时返回就寝卡摘要；有睡眠卡时生成本地摘要和大模型摘要流
     *
     * @param result 健康数据结果
     * @param briefRequest 简报候选业务（未使用）
     * @param serviceInfoList 服务信息列表
     * @return 普通摘要结果（摘要文本 + 摘要流），如果不满足条件则返回 null
     */
    override suspend fun buildSummary(
        result: HealthSourceData?,
        serviceInfoList: List<BriefServiceInfo>
    ): SummaryResult? {
        // 输入参数日志
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "extractNormalSummary 开始生成普通摘要", false, "", false, 1, false, null)
        }
        // Both flags look only at serviceId. The outcome therefore depends on what
        // getServiceAndPutSubServiceMap put into the list, not on the sleep data itself.
        val hasSleepService = hasSleepService(serviceInfoList)
        val hasBedtime = serviceInfoList.any { it.serviceId == "536879070" }
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(
                TAG,
                "extractNormalSummary 服务列表状态: 有睡眠卡=$hasSleepService, " +
                    "有就寝卡=$hasBedtime, 服务列表大小=${serviceInfoList.size}",
                false, "", false, 1, false, null
            )
        }
        // 使用今日的数据（而不是昨天的数据）
        val todayVerifySleep = result?.todayAggregateSleep
        // fetchBizSourceData stores this list only for callers other than ALARM. After an ALARM
        // fetch it still holds whatever was stored earlier, possibly null.
        val sleepDataList = result?.sleepDataList
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            val dataExists = todayVerifySleep != null
            val avgHr = todayVerifySleep?.avgHr
            val hasMainSleep = todayVerifySleep?.hasMainSleep
            val sleepData30Days = sleepDataList?.size ?: 0
            AppLogger.info(TAG, "extractNormalSummary 数据状态: 当天数据存在=$dataExists, " +
                    "avgHr=$avgHr, hasMainSleep=$hasMainSleep, 30天数据量=$sleepData30Days", false, "", false, 1, false, null)
        }
        // ✅ 如果有就寝卡，直接返回就寝卡摘要（不使用 AI 生成）
        if (hasBedtime) {
            // 🌟 从资源文件中获取就寝卡摘要模板，按日期选择一个
            val bedtimeSummaryArray = context.resources.getStringArray(R.array.bedtime_card_summary_formats)
            // The night service takes precedence over the sleep card. When both kinds of ID are
            // present, only this fixed template is returned, with no local data summary and no
            // flow.
            val bedtimeSummary = if (bedtimeSummaryArray.isEmpty()) {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(TAG, "getRandomBedtimeSummary 就寝卡摘要模板为空", false, "", false, 1, false, null)
                }
                null
            } else {
                // 根据当前日期选择一条摘要（每天固定使用同一条）
                val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                // Taking dayOfYear modulo the array size keeps the choice the same for a whole
                // calendar day and rotates it daily. For example, day 45 with 4 templates picks
                // index 1. The emptiness check above keeps the modulo from dividing by zero.
                val index = dayOfYear % bedtimeSummaryArray.size
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "getRandomBedtimeSummary 选择摘要: index=$index, " +
                            "dayOfYear=$dayOfYear, total=${bedtimeSummaryArray.size}",
                        false, "", false, 1, false, null
                    )
                }
                bedtimeSummaryArray[index]
            }
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "extractNormalSummary 就寝卡摘要生成: $bedtimeSummary", false, "", false, 1, false, null)
            }
            return bedtimeSummary?.let { SummaryResult(BriefSummary(it, SummaryType.LOCAL_TEMPLATE)) }
        }
        // 🌟 如果有睡眠卡（2x2卡片）：使用本地模板和大模型摘要流
        if (hasSleepService) {
            // 本地生成：基于今日睡眠
            val localSummary = if (todayVerifySleep != null) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "buildLocalNormalSummary 开始构建本地摘要", false, "", false, 1, false, null)
                }
                val data = todayVerifySleep
                val totalMinutes = data.totalSleepTime

                // A present aggregate with a non-positive total gives no local summary. The model
                // flow below can still be built from the list.
                if (totalMinutes <= 0) {
                    if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                        AppLogger.warn(TAG, "buildLocalNormalSummary 睡眠时长<=0", false, "", false, 1, false, null)
                    }
                    null
                } else {
                    val totalDuration = HealthTextFormatter.formatSleepDuration(context, totalMinutes)
                    val sleepStart = formatTime(data.mainSleepStartTime)
                    // Start and end are the earliest start and the latest end over all code-1
                    // periods of the day, not those of the longest period. A timestamp of zero or
                    // less becomes an empty string. The deep-sleep share that follows uses integer
                    // division, so 90 deep minutes out of 420 gives 9000 / 420 = 21.
                    val sleepEnd = formatTime(data.mainSleepEndTime)
                    // 计算深睡占比
                    val deepSleepPercentage = if (totalMinutes > 0) {
                        (data.totalDeepSleepTime * 100 / totalMinutes).toInt()
                    } else {
                        0
                    }
                    // 按日期选择结论模板
                    val templateArray = context.resources.getStringArray(R.array.sleep_health_conclusion_formats)
                    // 根据当前日期选择一条摘要（每天固定使用同一条）
                    val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                    // Uses the same day-of-year rotation as the night template, so both texts
                    // change at the same calendar-day boundary.
                    val conclusionTemplate = templateArray[dayOfYear % templateArray.size]
                    if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                        AppLogger.debug(
                            TAG,
                            "buildLocalNormalSummary  摘要参数: 时长=$totalDuration, " +
                                "入睡=$sleepStart, 醒来=$sleepEnd, 深睡=$deepSleepPercentage%, " +
                                "睡眠次数=${data.sleepCount}",
                            false, "", false, 1, false, null
                        )
                    }
                    // 格式化摘要
                    val summary = context.getString(
                        R.string.sleep_normal_summary_format,
                        totalDuration,
                        sleepStart,
                        sleepEnd,
                        deepSleepPercentage,
                        conclusionTemplate
                    )
                    BriefSummary(summary, SummaryType.LOCAL_TEMPLATE)
                }
            } else {
                null
            }
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "extractNormalSummary 本地摘要生成: ${localSummary?.content}", false, "", false, 1, false, null)
            }
            // 使用完整睡眠数据生成大模型摘要流
            val llmSummaryFlow: Flow<BriefSummary>? = if (sleepDataList != null && sleepDataList.isNotEmpty()) {
                // The model flow needs the full multi-day list, not just today's aggregate. It is
                // offered even when the local summary is null.
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "extractNormalSummary 开始构建大模型摘要流", false, "", false, 1, false, null)
                }
                if (sleepDataList.isNotEmpty()) {
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.info(TAG, "buildLLmSleepSummaryFlow 开始构建大模型摘要流，数据量: ${sleepDataList.size}", false, "", false, 1, false, null)
                    }
                    // flow is cold, so building it here fetches nothing. The closure runs with
                    // this processor and the list only when a consumer collects it. catch routes
                    // exceptions raised upstream to the given handler instead of passing them
                    // straight to the collector.
                    flow(SleepProcessorBuildLLmSleepSummaryFlowClosure3(this, sleepDataList))
                        .catch(SleepProcessorBuildLLmSleepSummaryFlowClosure4())
                } else {
                    if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                        AppLogger.warn(TAG, "buildLLmSleepSummaryFlow 睡眠数据列表为空", false, "", false, 1, false, null)
                    }
                    null
                }
            } else {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(TAG, "extractNormalSummary 30天睡眠数据为空，跳过大模型摘要", false, "", false, 1, false, null)
                }
                null
            }
            // Either part may be null. The caller receives the local text and the flow side by
            // side.
            return SummaryResult(localSummary, summaryFlow = llmSummaryFlow)
        }
        // 既没有睡眠卡，也没有就寝卡：不生成摘要
        if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
            AppLogger.warn(TAG, "extractNormalSummary 不满足生成摘要条件（无睡眠卡也无就寝卡）", false, "", false, 1, false, null)
        }
        // Reached when the list holds neither of the sleep IDs nor the night ID.
        return null
    }

    /**
     * 聚合指定日期的睡眠数据
     *
     * 计算逻辑：
     * 1. 过滤出指定日期且code=1的睡眠周期
     * 2. 汇总所有睡眠周期的基础数据（总时长、深睡、浅睡等）
     * 3. 从多个睡眠周期中额外提取数据：
     *    - 平均心率：使用加权平均（按睡眠时长加权）
     *    - 主睡眠判断：任一睡眠周期时长≥3小时
     *    - 时间范围：从最早的入睡到最晚的醒来
     *
     * @param targetDate 目标日期（格式：yyyyMMdd）
     * @param sleepDataList 所有睡眠数据列表
     * @return 聚合后的睡眠数据，无数据返回 null
     */
    private fun aggregateSleepDataByDate(targetDate: Int, sleepDataList: List<SleepData>?): AggregateSleepData? {
        // A null or empty list returns before any filtering.
        if (sleepDataList.isNullOrEmpty()) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "aggregateSleepDataByDate 睡眠数据列表为空", false, "", false, 1, false, null)
            }
            return null
        }

        // 1. 过滤出指定日期的有效睡眠周期（code=1）
        val validSleepPeriods = sleepDataList.filter {
            // Only entries for exactly this yyyyMMdd day with code 1 count. Entries with other
            // codes are also left out of the recent-sleep log in fetchBizSourceData.
            it.date == targetDate && it.code == 1
        }
        if (validSleepPeriods.isEmpty()) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "aggregateSleepDataByDate 日期=$targetDate 无有效睡眠数据", false, "", false, 1, false, null)
            }
            return null
        }

        // 2. 汇总基础数据
        val totalSleepTime = validSleepPeriods.sumOf { it.totalSleepTime }
        val totalDeepSleepTime = validSleepPeriods.sumOf { it.totalDeepSleepTime }
        val totalLightlySleepTime = validSleepPeriods.sumOf { it.totalLightlySleepTime }
        val totalREMSleepTime = validSleepPeriods.sumOf { it.totalREMSleepTime }
        val totalWakeTime = validSleepPeriods.sumOf { it.totalWakeTime }

        // 3. 从多个睡眠周期中额外提取数据

        // 3.1 提取主睡眠周期（总睡眠时间最长的）
        val mainSleepPeriod = validSleepPeriods.maxByOrNull { it.totalSleepTime }
        if (mainSleepPeriod == null) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.error(TAG, "aggregateSleepDataByDate 无法找到主睡眠数据", false, "", false, 1, false, null)
            }
            return null
        }

        // 3.2 计算时间范围（最早开始和最晚结束）
        val minStartTime = validSleepPeriods.minOf { it.startSleepTime }
        // The window runs from the earliest start to the latest end across all periods. A night
        // sleep and a nap on the same date therefore give a range that covers both.
        val maxEndTime = validSleepPeriods.maxOf { it.endSleepTime }

        // 3.3 计算加权平均心率（按每次睡眠时长加权）
        val avgHr = if (totalSleepTime > 0) {
            // Heart rate is weighted by each period's minutes in Long arithmetic and then
            // integer-divided. For example, 400 minutes at 60 and 100 minutes at 70 give (24000 +
            // 7000) / 500 = 62. The totalSleepTime guard keeps the division away from zero when
            // every period has zero minutes.
            validSleepPeriods.sumOf { it.avgHr.toLong() * it.totalSleepTime } / totalSleepTime
        } else 0L
        // hasMainSleep needs one single period of at least 180 minutes. Two periods of 120 sum to
        // 240 but still give false, and FULL_CHECK then rejects the day.
        val sleepCount = validSleepPeriods.size
        // 3.4 判断是否有主睡眠（任一睡眠周期>=3小时）
        val hasMainSleep = validSleepPeriods.any { it.totalSleepTime >= 180 }

        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "aggregateSleepDataByDate 日期=$targetDate, " +
                "睡眠次数=$sleepCount, 汇总时长=${totalSleepTime}分钟, " +
                "有主睡眠=$hasMainSleep, 加权平均心率=$avgHr, " +
                "时间范围: ${formatTime(minStartTime)} ~ ${formatTime(maxEndTime)}", false, "", false, 1, false, null)
        }

        // originalDataList keeps the filtered periods in input order. fetchBizSourceData later
        // takes its last element as the record stored in sleepData.
        return AggregateSleepData(
            date = targetDate,
            // 汇总时长数据
            totalSleepTime = totalSleepTime,
            totalDeepSleepTime = totalDeepSleepTime,
            totalLightlySleepTime = totalLightlySleepTime,
            totalREMSleepTime = totalREMSleepTime,
            totalWakeTime = totalWakeTime,
            // 额外提取的数据
            mainSleepStartTime = minStartTime,
            mainSleepEndTime = maxEndTime,
            avgHr = avgHr.toInt(),
            sleepCount = validSleepPeriods.size,
            hasMainSleep = hasMainSleep,
            // 原始数据列表
            originalDataList = validSleepPeriods,
        )
    }
    /**
     * 构建睡眠服务，主服务不存在时降级到降级服务
     *
     * 逻辑：
     * 1. 优先使用新服务ID（536879071）
     * 2. 如果获取不到配置，降级使用旧服务ID（268439594）
     *
     * @param level 卡片规格（1 或 2）
     * @param briefRequest 简报候选业务
     * @return 构建好的睡眠服务信息，如果无法获取配置则返回 null
     */
    private suspend fun buildSleepServiceWithFallback(
        level: Int,
        briefRequest: BriefCandidateBiz
    ): BriefServiceInfo? {
        // 优先尝试主服务（新服务ID）
        val sleepService = buildServiceInfo(context, level, "536879071", briefRequest)
        // The first ID is tried first, and its result is returned as soon as it is non-null. The
        // second ID is tried only when that build gives null. hasSleepService accepts either ID,
        // so both count as the sleep card downstream.
        if (sleepService != null) {
            return sleepService
        }

        // 主服务不存在，降级使用降级服务（旧服务ID）
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "buildSleepServiceWithFallback 新服务ID(536879071)无法获取配置，降级使用旧服务ID(268439594)", false, "", false, 1, false, null)
        }
        val sleepService1 = buildServiceInfo(context, level, "268439594", briefRequest)
        if (sleepService1 == null) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "buildSleepServiceWithFallback 新旧服务ID均无法获取配置，返回null", false, "", false, 1, false, null)
            }
        }
        // Null here means neither ID could be built. handleMorningPeriod then adds nothing, and
        // handleNightPeriod replaces the night service with a level 2 build.
        return sleepService1
    }

    /**
     * 获取健康数据源
     *
     * 负责睡眠数据的获取、处理和验证
     *
     * @param result 健康数据结果
     * @param sourceEnum 业务来源枚举
     * @return 处理结果（无实际返回值，数据保存在 result 中）
     */
    private suspend fun fetchBizSourceData(result: HealthSourceData?, sourceEnum: BizSourceCallerType): Unit? {
        // 检查总开关是否开启，如果关闭则不获取数据
        if (!PantanalSettingsSdk.valteVexProvider.isSwitchEnabled(ValteVexType.SLEEP_HEALTH)) {
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "fetchBizSourceData: SLEEP_HEALTH false", false, "", false, 1, false, null)
            }
            // With the switch off nothing on result is touched, so aggregates from an earlier call
            // stay in place.
            return Unit
        }

        // 跳过12:00-21:00的数据获取，该时段不满足卡片刷新节点
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 12 through 20 inclusive, which is 12:00 to 20:59 local time, skip the fetch and
        // likewise leave result as it was.
        val isNoonToEveningTime = hourOfDay in 12..20
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TimeUtil", "")) {
            AppLogger.debug("TimeUtil", "isNoonToEveningTime currentHour=$hourOfDay, result=$isNoonToEveningTime", false, "", false, 1, false, null)
        }
        if (isNoonToEveningTime) {
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "fetchBizSourceData 当前时间在12:00-21:00，跳过睡眠数据获取", false, "", false, 1, false, null)
            }
            return Unit
        }

        // startTime is used only to measure elapsed time for the logs.
        val startTime = System.currentTimeMillis()
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "fetchBizSourceData 开始获取睡眠数据，当前时间: ${formatDateTime(startTime)}, 时间戳: $startTime", false, "", false, 1, false, null)
        }
        if (result != null) {
            val currentTime = System.currentTimeMillis()
            // 1. 根据来源确定需要查询的天数
            val daysFlag = when (sourceEnum) {
                // ALARM callers query 3 days and all other callers query 30.
                BizSourceCallerType.ALARM -> 3
                else -> 30
            }
            // 2. 使用 daysFlag 计算时间范围并获取睡眠数据
            val timeRangeStart = currentTime - (daysFlag * 24L * 60 * 60 * 1000) // 使用 Long 类型
            // The range start is computed with a Long factor. Thirty days is 2,592,000,000 ms,
            // which exceeds Int.MAX_VALUE (2,147,483,647) and would wrap around if computed in
            // Int.
            val sleepData = HealthDataManager.getSleepDataByTimeRange(context, timeRangeStart, currentTime)
            // The 3-day result is not stored as sleepDataList, but it is still used below for the
            // today and yesterday aggregates. An ALARM call therefore refreshes those aggregates
            // while leaving the list from an earlier call.
            if (daysFlag == 3) {
                // AM 来源只打印日志
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    val elapsed = System.currentTimeMillis() - startTime
                    AppLogger.info(TAG, "fetchBizSourceData 3，数量: ${sleepData.size}, 耗时: ${elapsed}ms", false, "", false, 1, false, null)
                }
            } else {
                // 其他来源保存数据
                result.sleepDataList = sleepData
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    val elapsed = System.currentTimeMillis() - startTime
                    AppLogger.info(TAG, "fetchBizSourceData 30，数量: ${sleepData.size}, 耗时: ${elapsed}ms", false, "", false, 1, false, null)
                }
            }
            // 2. 计算今天的日期（处理4点分割逻辑）
            val calendar = Calendar.getInstance()
            val currentTimeMillis = calendar.timeInMillis
            // The sleep day rolls over at 04:00 instead of at midnight. At 03:59 the calendar
            // steps back one day and the previous date becomes today; from 04:00 the current date
            // is used.
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            val currentMinute = calendar.get(Calendar.MINUTE)
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                val formattedTime = formatDateTime(currentTimeMillis)
                val formattedMinute = String.format("%02d", currentMinute)
                AppLogger.debug(TAG, "getTodayDate 当前时间: $formattedTime, 时:分=$currentHour:$formattedMinute", false, "", false, 1, false, null)
            }
            // 逻辑：
            // - 未满4点（0000-0359）：日期归属昨天
            // - 满4点（0400-2359）：日期归属今天
            if (currentHour < 4) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "getTodayDate 当前小时$currentHour < 4点，日期归属昨天", false, "", false, 1, false, null)
                }
                // 减去一天，变成昨日时间
                calendar.add(Calendar.DAY_OF_YEAR, -1)
            } else {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "getTodayDate 当前小时$currentHour >= 4点，日期归属今天", false, "", false, 1, false, null)
                }
            }
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Encodes the day as yyyyMMdd, the same form the aggregation filter compares
            // SleepData.date against. For example, month 7 and day 5 add 700 + 5 to year * 10000.
            val todayInt = year * 10000 + month * 100 + day
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "getTodayDate 计算结果: $todayInt (${formatDateInt(todayInt)})", false, "", false, 1, false, null)
            }
            val todayAggregate = aggregateSleepDataByDate(todayInt, sleepData)
            // Written even when null, so a day without code-1 periods clears an earlier aggregate.
            result.todayAggregateSleep = todayAggregate
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "fetchBizSourceData 当天汇总: date=$todayInt, " +
                    "totalTime=${todayAggregate?.totalSleepTime}分钟, " +
                    "avgHr=${todayAggregate?.avgHr}, " +
                    "hasMainSleep=${todayAggregate?.hasMainSleep}, " +
                    "sleepCount=${todayAggregate?.sleepCount}", false, "", false, 1, false, null)
            }
            // 3. 计算前一天的汇总数据（用于环比）
            val year2 = todayInt / 10000
            // todayInt is split back into fields, and one day is subtracted through Calendar,
            // which handles month and year boundaries. The first of a month goes back to the last
            // day of the previous month, and the first of January goes back to the last day of
            // December of the previous year.
            val month2 = (todayInt % 10000) / 100
            val day2 = todayInt % 100
            val todayCalendar = Calendar.getInstance().apply {
                set(year2, month2 - 1, day2, 0, 0, 0)
            }
            // 获取前一天的日期值
            todayCalendar.add(Calendar.DAY_OF_YEAR, -1)
            val yesterdayYear = todayCalendar.get(Calendar.YEAR)
            val yesterdayMonth = todayCalendar.get(Calendar.MONTH) + 1
            val yesterdayDay = todayCalendar.get(Calendar.DAY_OF_MONTH)
            // yesterdayInt uses the same yyyyMMdd encoding, so the same date filter applies.
            val yesterdayInt = yesterdayYear * 10000 + yesterdayMonth * 100 + yesterdayDay
            // 计算前一天汇总
            val yesterdayAggregate = aggregateSleepDataByDate(yesterdayInt, sleepData)
            // Also written when null, which makes fillHealthData fall back to the template without
            // a comparison.
            result.yesterdayAggregateSleep = yesterdayAggregate
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "fetchBizSourceData 前一天汇总: date=$yesterdayInt, " +
                    "totalTime=${yesterdayAggregate?.totalSleepTime}分钟, " +
                    "avgHr=${yesterdayAggregate?.avgHr}", false, "", false, 1, false, null)
            }
            // 保存最后一条睡眠数据
            val newSleepData = todayAggregate?.originalDataList?.lastOrNull()
            // Takes the last period of today's filtered list in input order, or null when today
            // has no code-1 period.
            result.sleepData = newSleepData
            if (sleepData.isNotEmpty()) {
                // The recent-sleep log covers every fetched date, not just today and yesterday.
                // The records are ordered by SleepDateDescComparator and limited to 7 entries.
                val allValidSleep = sleepData.filter { it.code == 1 }
                // 排序（最新的在前面）
                val sortedSleep = allValidSleep.sortedWith(SleepDateDescComparator<SleepData>())
                // 打印最近7次的详细信息
                val recentSleep = sortedSleep.take(7)
                // Returning early here skips only logging, because every field of result has
                // already been written above.
                if (recentSleep.isEmpty()) {
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.info(TAG, "printRecentSleepDetails 没有有效的睡眠数据", false, "", false, 1, false, null)
                    }
                    return Unit
                }
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "==================== 最近${recentSleep.size}次睡眠详情 ====================", false, "", false, 1, false, null)
                }
                recentSleep.forEachIndexed { index, sleep ->
                    // 格式化日期（转换为 yyyy-MM-dd 格式）
                    val dateStr = formatDateInt(sleep.date)
                    // 格式化时长
                    val totalDuration = formatDuration(sleep.totalSleepTime)
                    // 格式化时间
                    val startTimeStr = formatTime(sleep.startSleepTime)
                    val endTimeStr = formatTime(sleep.endSleepTime)
                    val deepDuration = formatDuration(sleep.totalDeepSleepTime)
                    // Integer percentage per record, guarded against a zero total. For example, 60
                    // deep minutes out of 400 gives 15.
                    val deepPercent = if (sleep.totalSleepTime > 0) {
                        (sleep.totalDeepSleepTime * 100 / sleep.totalSleepTime).toInt()
                    } else 0

                    val lightDuration = formatDuration(sleep.totalLightlySleepTime)
                    val remDuration = formatDuration(sleep.totalREMSleepTime)
                    val wakeDuration = formatDuration(sleep.totalWakeTime)
                    // 打印详细信息
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.info(TAG, "【第${index + 1}次】日期: $dateStr\n" +
                                "  睡眠时长: $totalDuration (${sleep.totalSleepTime}分钟)\n" +
                                "  入睡时间: $startTimeStr (${sleep.startSleepTime})\n" +
                                "  醒来时间: $endTimeStr (${sleep.endSleepTime})\n" +
                                "  深睡: $deepDuration ($deepPercent%) | " +
                                "浅睡: $lightDuration | REM: $remDuration | 清醒: $wakeDuration\n" +
                                "  平均心率: ${sleep.avgHr}次/分 | 心率范围: ${sleep.hrRange} | 睡眠评分: ${sleep.score}\n" +
                                "  平均呼吸: ${sleep.avgBreath}次/分 | 呼吸范围: ${sleep.breathRange}", false, "", false, 1, false, null)
                    }
                }
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "=================================================================", false, "", false, 1, false, null)
                }
            } else {
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "printRecentSleepDetails 睡眠数据列表为空", false, "", false, 1, false, null)
                }
            }
        } else {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "fetchBizSourceData data为null", false, "", false, 1, false, null)
            }
            return Unit
        }
        return Unit
    }

    /**
     * The helpers here use no instance state. formatTime is kept outside the companion because it
     * reads context for its resource string.
     */
    companion object {
        private const val TAG = "SleepProcessor"

        /**
         * 验证睡眠数据条件（分级验证）
         */
        private fun validateSleepDataCondition(
            todaySleep: AggregateSleepData?,
            validationLevel: SleepDataValidationLevel
        ): Boolean {
            // 验证1：数据存在性检查
            if (todaySleep == null) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "validateSleepDataCondition 睡眠数据为null", false, "", false, 1, false, null)
                }
                return false
            }

            // 验证2：基础数据完整性（睡眠时长>0）
            val totalSleepTime = todaySleep.totalSleepTime
            // After the null check, a non-positive total fails at every level. BASIC_CHECK stops
            // here with true, and any other level goes on to require hasMainSleep, meaning one
            // period of at least 180 minutes.
            if (totalSleepTime <= 0) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "validateSleepDataCondition 睡眠时长<=0", false, "", false, 1, false, null)
                }
                return false
            }

            // 根据验证级别决定是否继续检查
            if (validationLevel == SleepDataValidationLevel.BASIC_CHECK) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "validateSleepDataCondition BASIC_CHECK通过", false, "", false, 1, false, null)
                }
                return true
            }

            // 验证3：是否有主睡眠（睡眠时长>=3小时）
            val hasMainSleep = todaySleep.hasMainSleep

            if (!hasMainSleep) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "validateSleepDataCondition 没有主睡眠(>=3小时)", false, "", false, 1, false, null)
                }
                return false
            }
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "validateSleepDataCondition FULL_CHECK通过", false, "", false, 1, false, null)
            }
            return true
        }

        // ==================== 格式化工具方法 ====================

        /**
         * 格式化日期和时间为可读字符串
         *
         * @param timestamp 时间戳（毫秒）
         * @return 格式化后的日期时间字符串
         */
        private fun formatDateTime(timestamp: Long): String {
            // Builds a new SimpleDateFormat on each call, using the default locale and time zone.
            // Its output is used only in log text.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(Date(timestamp))
        }

        /**
         * 检查是否包含睡眠服务
         *
         * @param serviceInfoList 服务信息列表
         * @return 是否包含睡眠卡
         */
        private fun hasSleepService(serviceInfoList: List<BriefServiceInfo>): Boolean {
            // Either sleep ID counts, matching the order in which buildSleepServiceWithFallback
            // tries them.
            return serviceInfoList.any {
                it.serviceId == "536879071" || it.serviceId == "268439594"
            }
        }

        /**
         * 记录睡眠判断条件日志
         *
         * @param source 日志来源（晨间/夜间）
         * @param todaySleep 睡眠数据
         * @param showSleepServiceState 是否应该展示睡眠数据
         * @param shouldBedTime 是否应该展示就寝卡，为 null 时不记录
         */
        private fun logBedtimeCheck(
            source: String,
            todaySleep: AggregateSleepData?,
            showSleepServiceState: Boolean,
            shouldBedTime: Boolean? = null
        ) {
            // Logging only. It reports the decisions passed in and changes none of them.
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                val dataExists = todaySleep != null
                val avgHr = todaySleep?.avgHr
                val hasMainSleep = todaySleep?.hasMainSleep
                val totalSleepTime = todaySleep?.totalSleepTime
                val extra = if (shouldBedTime != null) ", shouldShowBedtime=$shouldBedTime" else ""
                AppLogger.info(TAG, "getServiceAndPutSubServiceMap ${source}判断条件: " +
                    "当天数据存在=$dataExists, avgHr=$avgHr, hasMainSleep=$hasMainSleep, " +
                    "totalSleepTime=$totalSleepTime, shouldShowSleepService=$showSleepServiceState$extra", false, "", false, 1, false, null)
            }
        }

        /**
         * 格式化日期为可读字符串
         *
         * @param dateInt 日期整数（格式：yyyyMMdd）
         * @return 格式化后的日期字符串（格式：yyyy-MM-dd）
         */
        private fun formatDateInt(dateInt: Int): String {
            // Values of zero or below read as unknown. Any other value whose decimal form is not
            // exactly 8 characters is returned unchanged, so 1234 stays 1234.
            if (dateInt <= 0) return "未知日期"
            val dateStr = dateInt.toString()
            if (dateStr.length != 8) return dateStr
            val year = dateStr.substring(0, 4)
            val month = dateStr.substring(4, 6)
            val day = dateStr.substring(6, 8)
            return "$year-$month-$day"
        }

        /**
         * 格式化时长为可读字符串
         *
         * @param minutes 时长（分钟）
         * @return 格式化后的时长字符串（如：6小时30分钟）
         */
        private fun formatDuration(minutes: Long): String {
            // 390 minutes gives 6小时30分钟, 120 gives 2小时, 45 gives 45分钟, and zero or a negative
            // value gives 0分钟.
            if (minutes <= 0) return "0分钟"
            val hours = minutes / 60
            val mins = (minutes % 60).toInt()
            return when {
                hours > 0 && mins > 0 -> "${hours}小时${mins}分钟"
                hours > 0 -> "${hours}小时"
                else -> "${mins}分钟"
            }
        }
    }

    // ==================== 格式化工具方法（实例方法，需要context）====================
    /**
     * 格式化时间为时:分格式
     *
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的时间字符串（如：22:30）
     */
    private fun formatTime(timestamp: Long): String {
        // A non-positive timestamp becomes an empty string instead of being formatted. Hour and
        // minute come from the default time zone and fill the sleep_time_format resource.
        if (timestamp <= 0) return ""
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        return context.getString(R.string.sleep_time_format, hour, minute)
    }

    // ==================== 就寝卡数据处理辅助方法 ====================

    /**
     * 处理早晨时段逻辑
     * 早晨时段：不展示就寝卡，直接检查是否有睡眠数据展示睡眠卡片
     *
     * @param todayVerifySleep 当天的睡眠数据
     * @param briefRequest 简报候选业务
     * @param serviceInfoList 服务信息列表（输出参数）
     */
    private suspend fun handleMorningPeriod(
        todayVerifySleep: AggregateSleepData?,
        briefRequest: BriefCandidateBiz,
        serviceInfoList: MutableList<BriefServiceInfo>
    ) {
        // Morning needs FULL_CHECK, so a positive total alone is not enough; there must also be a
        // period of at least 180 minutes.
        val shouldShowSleepService = validateSleepDataCondition(todayVerifySleep, SleepDataValidationLevel.FULL_CHECK)

        logBedtimeCheck("晨间", todayVerifySleep, shouldShowSleepService)

        if (!shouldShowSleepService) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "getServiceAndPutSubServiceMap 晨间不满足展示条件，不返回睡眠服务", false, "", false, 1, false, null)
            }
            return
        }

        // 构建睡眠2x2卡片服务（主服务不存在时降级到降级服务）
        val sleepService2x2 = buildSleepServiceWithFallback(2, briefRequest) ?: run {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "getServiceAndPutSubServiceMap 晨间睡眠服务构建失败，新旧服务ID均无法获取配置", false, "", false, 1, false, null)
            }
            return
        }

        // Morning adds at most this one service, built at level 2, and never the night service.
        // When neither sleep ID could be built, the run block above returns with the list
        // unchanged.
        serviceInfoList.add(sleepService2x2)
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "getServiceAndPutSubServiceMap 晨间返回睡眠服务: serviceId=${sleepService2x2.serviceId}, size=2", false, "", false, 1, false, null)
        }
    }

    /**
     * 处理深夜时段逻辑
     * 深夜时段：优先判断就寝卡，满足就寝卡条件后再根据睡眠数据决定是否展示睡眠卡
     *
     * @param result 健康数据结果
     * @param briefRequest 简报候选业务
     * @param serviceInfoList 服务信息列表（输出参数）
     */
    private suspend fun handleNightPeriod(
        result: HealthSourceData?,
        briefRequest: BriefCandidateBiz,
        serviceInfoList: MutableList<BriefServiceInfo>
    ) {
        // 深夜/凌晨时段：优先判断就寝卡
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "getServiceAndPutSubServiceMap 夜间时段，优先判断就寝卡", false, "", false, 1, false, null)
        }

        // 步骤1：判断是否展示就寝卡
        val shouldShowBedtime = shouldShowBedtimeCard()
        // Night requires the bedtime timing check first. If it fails, nothing is added, even when
        // sleep data exists.
        if (!shouldShowBedtime) {
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "getServiceAndPutSubServiceMap 夜间不满足就寝卡展示条件", false, "", false, 1, false, null)
            }
            return
        }

        // 步骤2：判断是否展示睡眠卡
        val todayVerifySleep = result?.todayAggregateSleep
        // Night uses only BASIC_CHECK, unlike morning, so any positive total qualifies.
        val shouldShowSleepService = validateSleepDataCondition(todayVerifySleep, SleepDataValidationLevel.BASIC_CHECK)

        // The next build picks the night service's level from the sleep check: level 1 when a
        // sleep card is to follow, level 2 when the night service stands alone.
        logBedtimeCheck("夜间", todayVerifySleep, shouldShowSleepService, shouldShowBedtime)

        // 步骤3：构建就寝卡（必须有就寝卡才能继续）
        val sleepService4x2 = buildServiceInfo(context, if (shouldShowSleepService) 1 else 2, "536879070", briefRequest) ?: run {
            // The night service is a precondition. Without it, the sleep card is not attempted
            // either and the list stays empty.
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "getServiceAndPutSubServiceMap 没有就寝服务卡直接返回", false, "", false, 1, false, null)
            }
            return
        }

        // Added before the sleep card is attempted, so a failure further down has to remove or
        // replace it.
        serviceInfoList.add(sleepService4x2)
        // 步骤4：如果满足睡眠展示条件，构建睡眠卡
        if (!shouldShowSleepService) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "getServiceAndPutSubServiceMap 夜间不满足展示条件，不返回睡眠服务", false, "", false, 1, false, null)
            }
            return
        }
        // At night the sleep card is requested at level 1, the same level just used for the night
        // service.
        val sleepService2x4Full = buildSleepServiceWithFallback(1, briefRequest)
        // 步骤5：返回结果
        if (sleepService2x4Full != null) {
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "getServiceAndPutSubServiceMap 夜间返回睡眠服务: serviceId=${sleepService2x4Full.serviceId}, size=1", false, "", false, 1, false, null)
            }
            serviceInfoList.add(sleepService2x4Full)
        } else {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.warn(TAG, "getServiceAndPutSubServiceMap 夜间睡眠服务构建失败，新旧服务ID均无法获取配置，降级为2x4就寝卡", false, "", false, 1, false, null)
            }
            // 睡眠服务构建失败，从列表中移除已添加的规格为 1 的服务
            serviceInfoList.removeIf { it.serviceType == 1 }
            // 改成构建2x4的就寝卡
            val sleepService2x4 = buildServiceInfo(context, 2, "536879070", briefRequest)
            // After removeIf has dropped every entry whose serviceType is 1, the night service is
            // rebuilt at level 2 as a standalone card. If that build also fails, the whole list is
            // cleared, so getServiceAndPutSubServiceMap returns null and writes nothing.
            if (sleepService2x4 != null) {
                serviceInfoList.add(sleepService2x4)
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "getServiceAndPutSubServiceMap 夜间降级为2x4就寝卡: serviceId=${sleepService2x4.serviceId}", false, "", false, 1, false, null)
                }
            } else {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(TAG, "getServiceAndPutSubServiceMap 夜间无法构建2x4就寝卡，清空服务列表并返回", false, "", false, 1, false, null)
                }
                serviceInfoList.clear()
            }
        }
    }

    // ==================== 就寝卡业务逻辑方法 ====================

    /**
     * 判断是否应该展示就寝卡
     *
     * 条件1：有睡眠习惯数据
     *   - 当前时间 >= 入睡时间-15分钟 时展示就寝卡
     * 条件2：无睡眠习惯数据
     *   - 晚上23:30~4:00展示就寝卡
     *
     * @return 是否应该展示就寝卡
     */
    private suspend fun shouldShowBedtimeCard(): Boolean {
        // 优先检查是否有睡眠习惯数据（调用 PoiSceneService）
        val userSleepTime = PoiSceneService.getUserProfile(context)?.runCatching {
            // getUserProfile runs outside runCatching, so only failures inside this block are
            // turned into null by getOrElse. A null profile also yields null through the safe
            // call.
            val startSleepTime = mStartSleepTime
            val endSleepTime = mEndSleepTime
            if (AppLogger.printer.shouldPrint(Log.INFO, "PoiSceneService", "")) {
                AppLogger.info("PoiSceneService", "getUserSleepHabit startSleepTimeValue:$startSleepTime, endSleepTimeValue:$endSleepTime", false, "", false, 1, false, null)
            }
            // A habit is used when at least one of the two strings is present and parses as a
            // Double. A missing or unparseable side is passed to parseSleepTime as -1.0.
            if (startSleepTime != null || endSleepTime != null) {
                val startSleepTimeDouble = startSleepTime?.toDoubleOrNull()
                val endSleepTimeDouble = endSleepTime?.toDoubleOrNull()
                if (startSleepTimeDouble != null || endSleepTimeDouble != null) {
                    val userSleepTime = Pair(
                        PoiSceneService.parseSleepTime(startSleepTimeDouble ?: -1.0),
                        PoiSceneService.parseSleepTime(endSleepTimeDouble ?: -1.0)
                    )
                    if (AppLogger.printer.shouldPrint(Log.INFO, "PoiSceneService", "")) {
                        AppLogger.info("PoiSceneService", "getUserSleepHabit 获取成功: 入睡时间=${
                        formatDateTime(userSleepTime.first ?: 0L)
                        }, 起床时间=${
                        formatDateTime(userSleepTime.second ?: 0L)
                        },", false, "", false, 1, false, null
                        )
                    }
                    userSleepTime
                } else {
                    if (AppLogger.printer.shouldPrint(Log.INFO, "PoiSceneService", "")) {
                        AppLogger.info("PoiSceneService", "getUserSleepHabit 睡眠习惯值无法转换为Double类型: startSleepTimeValue=$startSleepTime, endSleepTimeValue=$endSleepTime", false, "", false, 1, false, null)
                    }
                    null
                }
            } else {
                null
            }
        }?.getOrElse { e ->
            if (AppLogger.printer.shouldPrint(Log.INFO, "PoiSceneService", "")) {
                AppLogger.info("PoiSceneService", "getUserSleepHabit 获取失败: ${e.message}", false, "", false, 1, false, null)
            }
            // Any exception inside the block ends here as null, which hands the decision to the
            // fixed-window rule below.
            null
        }
        // 如果有睡眠习惯数据，根据 入睡时间 判断是否是满足展示时机
        if (userSleepTime != null && userSleepTime.first != null && userSleepTime.first!! > 0) {
            // Only a non-null, positive parsed start time selects the habit rule. A habit with
            // only an end time falls through to the fixed window.
            val sleepStartTime = userSleepTime.first!!
            // With a parsed start T, the reminder point is T minus 15 ×
            // Time.MILLISECONDS_PER_MINUTE. The card shows from that point onward, once the
            // current time has reached it.
            val reminderTime = sleepStartTime - (15 * Time.MILLISECONDS_PER_MINUTE) // 入睡时间提前15分钟

            val currentTime = System.currentTimeMillis()
            val shouldShow = currentTime >= reminderTime

            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "checkBedtimeReminderTime : " +
                    "入睡时间=${formatDateTime(sleepStartTime)}, 提醒时间=${formatDateTime(reminderTime)}, " +
                    "当前时间=${formatDateTime(currentTime)}, 应该展示=$shouldShow", false, "", false, 1, false, null)
            }

            return shouldShow
        }
        // 如果没有睡眠习惯数据，判断是否展示就寝卡：晚上11:30~凌晨4点
        val currentTime = System.currentTimeMillis()
        // calendar is used only for the hour and minute written to the log.
        val calendar = Calendar.getInstance().apply { timeInMillis = currentTime }

        // 使用统一的日期计算工具
        val targetDateMillis = CalendarDateUtils.startOfDay(currentTime)

        // Both bounds are placed on the anchor day from CalendarDateUtils.startOfDay, at
        // 23:30:00.000 and at 04:00:00.000.
        val beginTimeCalendar = Calendar.getInstance().apply {
            timeInMillis = targetDateMillis
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 30)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val beginTimeStamp = beginTimeCalendar.timeInMillis

        val endTimeCalendar = Calendar.getInstance().apply {
            timeInMillis = targetDateMillis
            set(Calendar.HOUR_OF_DAY, 4)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The test that follows uses a half-open range, so the card is hidden from 04:00 up to but
        // not including 23:30 of the anchor day. With the anchor on the current day, 22:00 is
        // hidden, while 23:30, 23:45 and 02:00 all show.
        val endTimeStamp = endTimeCalendar.timeInMillis

        // 4:00 到 23:30 之间不展示
        var showBedtime = !(currentTime in endTimeStamp..<beginTimeStamp)

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "shouldShowBedtimeCard 无睡眠习惯: 当前时间=$hour:$minute, 应该展示=$showBedtime", false, "", false, 1, false, null)
        }

        return showBedtime
    }
}
