/*
 * Builds the sport-record part of a health brief from `HealthSourceData.sportCompareData`. It
 * decides whether a sport-status service entry exists, produces local template summaries and a
 * summary flow, and renders 4x2 and 2x2 greeting-card text. `fetchData` must run first to fill
 * `sportCompareData` and `sportRecords`, taken from an injected developer data source when one is
 * available, otherwise from `HealthDataManager` through `getSportRecord`. `getSportRecord` caches
 * under a lock and falls back to yesterday's records during morning slices. The other overrides
 * only read `sportCompareData` and return null while it is unset; a single record gets a detailed
 * per-sport text, and two or more get totals.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.content.Context
import android.util.Log
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.Injector
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.base.BizFormatters
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthDataSource
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSourceData
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSubBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthTextFormatter
import com.garsatia.teltavel.datamanager.bizprocessor.health.Time
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecord
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordHelper
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.settings.data.ValteVexType
import content.TextContent
import app.health.manager.HealthDataManager
import app.log.AppLogger
import teltavel.SettingsProviderHolder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * Handles the `HEALTH_SPORT_STATUS` sub-business; `context` supplies string resources, the day
 * index for the rotating conclusion, and access to the `HealthDataManager` cache.
 */
class SportsRecordsProcessor(internal val context: Context) : HealthSubBizProcessor {

    override fun getSubBizType(): BriefSubBizType {
        return BriefSubBizType.HEALTH_SPORT_STATUS
    }

    /**
     * Returns the sport-status service list and also stores that same list in `dataMap` under
     * `HEALTH_SPORT_STATUS`. It returns null without touching `dataMap` when health data,
     * comparison data or the record list is null, or the record list is empty.
     */
    override suspend fun getServiceAndPutSubServiceMap(
        request: BriefCandidateBiz,
        dataMap: ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>,
        healthData: HealthSourceData?
    ): List<BriefServiceInfo>? {
        // 如果healthData 为null 返回null
        if (healthData == null) {
            return null
        }
        val sportCompareData = healthData.sportCompareData
        if (null == sportCompareData) {
            return null
        }
        val result = sportCompareData.records
        if (result == null) {
            return null
        }
        if (result.isEmpty()) {
            return null
        }
        val size = result.size
        val serviceIds: String
        // The service id depends only on whether the test environment switch is on; both branches
        // use fixed ids.
        if (EnvSwitchConfig.isTestEnv()) {
            serviceIds = "4293973455"
        } else {
            serviceIds = "536878945"
        }
        val serviceInfo: BriefServiceInfo?
        if (size == 1) {
            serviceInfo = buildServiceInfo(context, 2, serviceIds, request)
        } else {
            serviceInfo = BriefServiceInfo(
                serviceId = serviceIds,
                serviceType = 99,
                supportCardSizes = listOf(2),
                score = request.bizScore,
                bizType = BriefBizType.HEALTH,
                extras = emptyMap()
            )
        }

        // If the single-record path yields null, an empty list is still stored in `dataMap` and
        // returned, so callers see an empty list rather than null in that case.
        val serviceInfos = mutableListOf<BriefServiceInfo>()
        serviceInfo?.let {
            it.subBizType = BriefSubBizType.HEALTH_SPORT_STATUS
            serviceInfos.add(it)
        }
        dataMap[BriefSubBizType.HEALTH_SPORT_STATUS] = serviceInfos
        return serviceInfos
    }

    /**
     * Returns a locally built template summary together with a summary flow. The flow's body and
     * its catch handler are separate classes given `sportRecords` and this processor. Returns null
     * only when there is no health data or no comparison data.
     */
    override suspend fun buildSummary(
        healthData: HealthSourceData?,
        sortedData: List<BriefServiceInfo>,
    ): SummaryResult? {
        if (healthData == null) {
            return null
        }
        val sportRecords = healthData.sportCompareData
        if (sportRecords == null) {
            return null
        }

        // `flow { }` is cold, so this line runs nothing; work starts only when a caller collects
        // `summaryFlow`, and `catch` handles exceptions thrown upstream of it during that
        // collection.
        val summaryFlow = flow(SportsRecordsProcessorBuildLLmFullBriefSummaryFlowClosure2(sportRecords, this))
            .catch(SportsRecordsProcessorBuildLLmFullBriefSummaryFlowClosure3())
        if (AppLogger.LogPrinter.shouldPrint(
                Log.INFO,
                tag = TAG
            )
        ) {
            AppLogger.info(
                tag = TAG,
                msg = " getLocalSummaryData sportRecords $sportRecords "
            )
        }
        // The local summary can be null (no records or blank text) while `summaryFlow` is still
        // returned in the result.
        val briefSummary = buildProtocolSummary(sportRecords)
        return SummaryResult(localSummary = briefSummary, summaryFlow = summaryFlow)
    }

    /**
     * Assembles the local template sentence. A single record gives duration, calorie and
     * heart-rate parts joined with a full-width comma inside a today or yesterday template naming
     * the sport. Several records give total calories, total duration and the selected record's
     * performance. A conclusion chosen by the day index is appended last; null is returned when
     * records are null or the sentence is blank.
     */
    private fun buildProtocolSummary(sportRecords: SportRecordComparisonData): BriefSummary? {
        val records = sportRecords.records ?: return null
        val summaryText = if (records.size == 1) {
            val record = records.first()
            val lastComparableRecord = sportRecords.lastComparableRecord
            val isYesterday = sportRecords.isYesterday
            val summaryParts = ArrayList<String>()
            // The sleep-duration formatter is reused for the sport duration; a blank result simply
            // leaves the duration part out.
            val durationText = HealthTextFormatter.formatSleepDurationMillis(context, record.totalTime)
            if (durationText.isNotBlank()) {
                summaryParts.add(durationText)
            }

            // 卡路里，附带与上次可比记录的对比
            val totalCalories = record.totalCalories
            // Zero or negative calories drop the calorie part entirely. Otherwise the calories are
            // compared with `lastComparableRecord`, and any exception from that formatting becomes
            // an empty string, so the part is still produced without a comparison.
            val caloriesText = if (record.totalCalories <= 0) {
                null
            } else {
                // `comparison` is null when there is no comparable record; the template then
                // receives an empty suffix, because the comma-prefixed text is passed only for a
                // non-empty comparison.
                val comparison = lastComparableRecord?.let {
                    runCatching {
                        HealthTextFormatter.formatSportImprovement(context, totalCalories.toDouble(), it.totalCalories.toDouble())
                    }.getOrDefault("")
                }
                context.getString(
                    R.string.sport_calories_format,
                    totalCalories,
                    if (!comparison.isNullOrEmpty()) "，$comparison" else ""
                )
            }
            if (caloriesText != null && caloriesText.isNotBlank()) {
                summaryParts.add(caloriesText)
            }

            // 平均心率、主要心率区间及与上次可比记录的对比
            val avgHeartRate = record.avgHeartRate
            val maxHeartRate = record.maxHeartRate
            val hrZone = record.hrZone ?: emptyList()
            // A non-positive average heart rate yields an empty part, which the blank check below
            // then skips.
            val heartRateText = if (avgHeartRate <= 0) {
                ""
            } else {
                // The zone label needs at least five zone entries and a positive maximum heart
                // rate; index 0 is never read. If zone 4 is 1200 or more the abnormal label wins
                // outright. Otherwise the largest of aerobic (zone 3), fat burn (zone 1) and high
                // intensity (zones 2 and 4 summed) is chosen, for example zones [_, 600, 300, 900,
                // 200] give aerobic 900 against 600 and 500.
                val heartRateZone = if (hrZone.size >= 5 && maxHeartRate > 0) {
                    runCatching {
                        val zone1 = hrZone[1]
                        val zone2 = hrZone[2]
                        val zone3 = hrZone[3]
                        val zone4 = hrZone[4]
                        if (zone4 >= 1200) {
                            context.getString(R.string.sport_heart_rate_zone_abnormal)
                        } else {
                            // `maxByOrNull` returns the first maximal entry, so ties resolve in
                            // this insertion order: aerobic, then fat burn, then high intensity.
                            mapOf(
                                context.getString(R.string.sport_heart_rate_zone_aerobic) to zone3,
                                context.getString(R.string.sport_heart_rate_zone_fat_burn) to zone1,
                                context.getString(R.string.sport_heart_rate_zone_high_intensity) to zone2 + zone4,
                            ).maxByOrNull { it.value }?.key ?: ""
                        }
                    }.onFailure { e ->
                        val tag = HealthTextFormatter::class.java.simpleName
                        if (AppLogger.LogPrinter.shouldPrint(
                                Log.ERROR,
                                tag = tag
                            )
                        ) {
                            AppLogger.error(
                                tag = tag,
                                msg = "determineHeartRateZone Fail ${e.message}"
                            )
                        }
                    }.getOrDefault("")
                } else {
                    ""
                }
                // Uses the same comparison pattern as calories: no comparable record or a
                // formatting failure leaves the comparison suffix empty.
                val comparison = lastComparableRecord?.let {
                    runCatching {
                        HealthTextFormatter.formatSportImprovement(context, avgHeartRate.toDouble(), it.avgHeartRate.toDouble())
                    }.getOrDefault("")
                }
                context.getString(
                    R.string.sport_heart_rate_format,
                    avgHeartRate,
                    heartRateZone,
                    if (!comparison.isNullOrEmpty()) "，$comparison" else ""
                )
            }
            if (heartRateText.isNotBlank()) {
                summaryParts.add(heartRateText)
            }

            // `isYesterday` is set by `getSportRecord`'s morning fallback or by the injected
            // source, and picks which template phrases the day.
            if (isYesterday) {
                context.getString(
                    R.string.sport_records_normal_single_summary_yesterday,
                    record.sportName,
                    summaryParts.joinToString("，")
                )
            } else {
                context.getString(
                    R.string.sport_records_normal_single_summary_today,
                    record.sportName,
                    summaryParts.joinToString("，")
                )
            }
        } else {
            // Multi-record branch: unlike the single-record branch, parts here do not depend on
            // heart rate.
            val summaryParts = ArrayList<String>()
            // `formatCalories` receives every record and its own format resource; an empty result
            // leaves the calorie part out.
            val caloriesText =
                HealthTextFormatter.formatCalories(R.string.sport_sum_calories_format_1, context, records)
            if (caloriesText.isNotEmpty()) {
                summaryParts.add(caloriesText)
            }
            // The summed duration part is added unconditionally, whereas the single-record branch
            // skips a blank duration.
            val totalDuration = records.sumOf { it.totalTime }
            summaryParts.add(
                context.getString(
                    R.string.sport_total_duration_prefix_1,
                    HealthTextFormatter.formatSleepDurationMillis(context, totalDuration)
                )
            )
            val selectedRecord = sportRecords.selectedRecord
            if (selectedRecord != null) {
                // With no comparable record, the difference is 0, so no improvement or decline
                // is reported.
                val lastCalories = sportRecords.lastComparableRecord?.totalCalories
                // Example: selected 320 against last comparable 250 gives 70 and an improvement
                // text; selected 200 against 250 gives -50 and a decline text showing 50.
                val caloriesDiff = selectedRecord.totalCalories - (lastCalories ?: selectedRecord.totalCalories)
                val performance = when {
                    caloriesDiff > 0 -> context.getString(R.string.sport_value_improvement, caloriesDiff)
                    caloriesDiff < 0 -> context.getString(R.string.sport_value_decline, abs(caloriesDiff))
                    else -> ""
                }
                // The selected sport's name and duration are reported only together with a
                // non-zero calorie difference.
                if (performance.isNotEmpty()) {
                    summaryParts.add(
                        context.getString(
                            R.string.select_sport_name,
                            selectedRecord.sportName,
                            HealthTextFormatter.formatSleepDurationMillis(context, selectedRecord.totalTime)
                        )
                    )
                    summaryParts.add(context.getString(R.string.sport_calories_performance, performance))
                }
            }
            if (sportRecords.isYesterday) {
                context.getString(
                    R.string.sport_records_normal_multi_summary_yesterday,
                    summaryParts.joinToString("，")
                )
            } else {
                context.getString(
                    R.string.sport_records_normal_multi_summary_today,
                    summaryParts.joinToString("，")
                )
            }
        }
        // A blank sentence returns null before any conclusion is appended, so a conclusion never
        // stands alone.
        if (summaryText.isBlank()) {
            return null
        }
        // 按日期轮换结语
        val conclusionFormats = context.resources.getStringArray(R.array.sport_conclusion_formats)
        // The index is the day index modulo the array size, and Kotlin's `mod` keeps it
        // non-negative even for a negative day index. For example, day index 10 with 7 formats
        // picks entry 3. The array must be non-empty, since `mod` by zero throws.
        val conclusion = conclusionFormats[CalendarSummaryUtils.getDayIndex(context).mod(conclusionFormats.size)]
        return BriefSummary(summaryText + "，" + conclusion, summaryType = SummaryType.LOCAL_TEMPLATE)
    }

    /**
     * Fills `healthData`'s sport fields and returns nothing. An off `SPORTS_HEALTH` switch leaves
     * them untouched. An available injected source takes priority; otherwise `HealthDataManager`
     * data is used, but only for non-null health data whose status is OK.
     */
    override suspend fun fetchData(
        request: BriefCandidateBiz,
        healthData: HealthSourceData?,
        timeSlice: TimeSlice,
        callerType: BizSourceCallerType
    ) {
        val healthSwitchEnable =
            SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.SPORTS_HEALTH)
        if (!healthSwitchEnable) {
            if (AppLogger.LogPrinter.shouldPrint(
                    Log.INFO,
                    tag = TAG
                )
            ) {
                AppLogger.info(
                    tag = TAG,
                    msg = "fetchBizSourceData: SPORTS_HEALTH false"
                )
            }
            return
        }
        // The developer factory lookup may return null, which sends control to the
        // `HealthDataManager` path.
        val sportRecordsDataSource: HealthDataSource? = Injector.injectFactoryForDeveloper<HealthDataSource>()


        if (sportRecordsDataSource != null && sportRecordsDataSource.isAvailable()) {
            // In this path `sportCompareData` and `sportRecords` come from two separate source
            // calls, while the other path copies `sportRecords` from the comparison's records.
            healthData?.sportCompareData = sportRecordsDataSource.getSportComparison()
            healthData?.let { sourceData ->
                @Suppress("UNCHECKED_CAST")
                sourceData.sportRecords = sportRecordsDataSource.getBriefSubBizTypes() as List<SportRecord>
            }
        } else {
            if (null != healthData) {
                if (AppLogger.LogPrinter.shouldPrint(
                        Log.INFO,
                        tag = TAG
                    )
                ) {
                    AppLogger.info(
                        tag = TAG,
                        msg = " fetchBizSourceData $healthData timeSlice:$timeSlice"
                    )
                }
                // When the status is not OK, both sport fields keep whatever values they already
                // had.
                if (healthData.isStatusOk()) {
                    val sportRecord = getSportRecord(timeSlice)
                    sportRecord?.let {
                        healthData.sportCompareData = it
                        healthData.sportRecords = it.records
                    } ?: run {
                        healthData.sportRecords = null
                        healthData.sportCompareData = null
                    }
                }
            }
        }
    }

    /**
     * Returns today's comparison data, or yesterday's in the morning, reusing the cached object
     * when nothing relevant has changed. Fresh data is fetched on every call; the cache only
     * decides which object is returned and persisted.
     */
    private fun getSportRecord(timeSlice: TimeSlice): SportRecordComparisonData? {
        // 上午时段若今天还没有运动记录，则展示昨天的记录
        val isMorning = timeSlice.endTimeHour <= 12
        val currentTimeMillis = System.currentTimeMillis()
        // Holding `HealthDataManager`'s monitor serialises callers that lock the same object, so
        // loading, comparing and saving the cache happen as one step for them.
        synchronized(HealthDataManager) {
            // The in-memory cache is tried first; on a miss the persisted cache is loaded and
            // assigned to `sportRecordCache`, even when that load returns null.
            val cacheData = HealthDataManager.sportRecordCache
                ?: HealthDataManager.getLastSportRecordCache(context).also { HealthDataManager.sportRecordCache = it }
            // 300000 ms is five minutes; `abs` also tolerates a clock set backwards. A missing
            // `updateTime` is treated as 0 and so reads as expired. The flag only chooses the log
            // message, since fresh data is fetched either way.
            val isCacheTimeValid = abs(currentTimeMillis - (cacheData?.updateTime ?: 0L)) < 300000L
            if (AppLogger.LogPrinter.shouldPrint(
                    Log.INFO,
                    tag = "HealthDataManager"
                )
            ) {
                AppLogger.info(
                    tag = "HealthDataManager",
                    msg = if (isCacheTimeValid) {
                        "缓存时间有效，重新获取数据以判断 isYesterday 和数据是否变化"
                    } else {
                        "缓存数据时间戳不匹配或已过期，重新获取运动记录数据"
                    }
                )
            }
            // No fresh data clears the in-memory cache and returns null; the persisted copy is not
            // touched here.
            val newData = HealthDataManager.getSportRecordComparisonData(context, currentTimeMillis)
            if (newData == null) {
                HealthDataManager.sportRecordCache = null
                return null
            }
            // The fallback applies only in the morning with null or empty records for today.
            // `records` is then replaced by `yesterdaySports`, which may itself be empty.
            // `targetTimestamp` becomes one millisecond before the start of today, the last
            // millisecond of yesterday.
            newData.isYesterday = isMorning && newData.records.isNullOrEmpty()
            if (newData.isYesterday) {
                newData.records = newData.yesterdaySports
                newData.targetTimestamp = CalendarDateUtils.startOfDay(System.currentTimeMillis()) - 1L
            }
            // The cached object is reused only when both last records carry the same non-null
            // `clientDataId`, the cache already has a non-empty `llmBriefSummary`, and
            // `isYesterday` is unchanged. For example, last ids "a" and "a" with a cached summary
            // and both flags false return the cache and discard the fresh data unsaved.
            if (cacheData != null) {
                val cacheIsYesterday = cacheData.isYesterday
                val newIsYesterday = newData.isYesterday
                val cacheLastRecord = cacheData.records?.lastOrNull()
                val newLastRecord = newData.records?.lastOrNull()
                val newLastClientId = newLastRecord?.clientDataId
                val cacheLastClientId = cacheLastRecord?.clientDataId
                if (AppLogger.LogPrinter.shouldPrint(
                        Log.INFO,
                        tag = "HealthDataManager"
                    )
                ) {
                    AppLogger.info(
                        tag = "HealthDataManager",
                        msg = "newLastClientId: $newLastClientId, cacheLastClientId: $cacheLastClientId" +
                                "  newIsYesterday: $newIsYesterday, cacheIsYesterday:$cacheIsYesterday "
                    )
                }
                // Only the last record's id is compared, so changes to earlier records under an
                // unchanged last id do not trigger a refresh.
                if (cacheLastClientId != null && newLastClientId == cacheLastClientId) {
                    if (!cacheData.llmBriefSummary.isNullOrEmpty() && cacheIsYesterday == newIsYesterday) {
                        if (AppLogger.LogPrinter.shouldPrint(
                                Log.INFO,
                                tag = "HealthDataManager"
                            )
                        ) {
                            AppLogger.info(
                                tag = "HealthDataManager",
                                msg = "缓存数据有效"
                            )
                        }
                        return cacheData
                    }
                }
            }
            if (AppLogger.LogPrinter.shouldPrint(
                    Log.INFO,
                    tag = "HealthDataManager"
                )
            ) {
                AppLogger.info(
                    tag = "HealthDataManager",
                    msg = "使用新获取的数据"
                )
            }
            // Any mismatch persists the fresh data through `saveLastSportRecordCache` and returns
            // it, so a later call can reuse it once an LLM summary is stored on it.
            HealthDataManager.saveLastSportRecordCache(context, newData)
            return newData
        }
    }



    /**
     * Produces card text only for slices ending at hour 24; other slices get null. Data comes from
     * the injected source when it is available, otherwise from `healthData` when its status is OK.
     * Card types other than 4x2 and 2x2, and every null text, yield no entity.
     */
    override fun buildCardData(
        cardType: CardType,
        healthData: HealthSourceData?,
        timeSlice: TimeSlice
    ): GreetingEntity? {
        if (timeSlice.endTimeHour != 24) {
            return null
        }
        val sportRecordsDataSource: HealthDataSource? = Injector.injectFactoryForDeveloper<HealthDataSource>()

        // The injected source wins even when `healthData` already holds comparison data.
        val sportCompareData = if (sportRecordsDataSource != null && sportRecordsDataSource.isAvailable()) {
        sportRecordsDataSource.getSportComparison()
         } else if (healthData != null && healthData.isStatusOk()) {
            healthData.sportCompareData
         } else null



        if (sportCompareData == null) return null
        if (AppLogger.LogPrinter.shouldPrint(
                priority = Log.INFO,
                tag = TAG
            )
        ) {
            AppLogger.info(
                tag = TAG,
                msg = " getCardSummary $sportRecordsDataSource  cardType $cardType sportCompareData $sportCompareData" +
                        " useMockData: ${sportRecordsDataSource != null && sportRecordsDataSource.isAvailable()}"
            )
        }
        // Each branch yields text or null, and `?: return null` makes any null text mean no card.
        val cardText = when (cardType) {
            CardType.CARD_4X2 -> {
                val sportRecords = sportCompareData.records
                if (sportRecords == null) return null
                // Only the second element of the random title is used; a null title contributes an
                // empty string.
                val title = GreetingHandler.pickRandomTitle()
                val resId = if (sportCompareData.isYesterday) {
                    R.string.sport_time_prefix_yesterday
                } else {
                    R.string.sport_time_prefix_today
                }
                val timePrefix = context.getString(resId)
                if (sportRecords.size == 1) {
                    val record = sportRecords.first()
                    val sportDisplay = SportRecordHelper.getSportEmoji(record.sportType) + record.sportName
                    // Known sport types show distance and need at least 0.01, so 0.005 gives no
                    // card. Other types show the active time, converted to minutes before
                    // formatting, and a blank time also gives no card.
                    if (SportRecordHelper.isKnownSportType(record.sportType)) {
                        if (record.totalDistance < 0.01) {
                            null
                        } else {
                            context.getString(
                                R.string.sport_card_2x4_single_distance_format,
                                title?.second ?: "",
                                timePrefix,
                                sportDisplay,
                                BizFormatters.decimalFormat.value.format(record.totalDistance),
                            )
                        }
                    } else {
                        val activeTime = HealthTextFormatter.formatCardDuration(
                            context, record.totalTime / Time.MILLISECONDS_PER_MINUTE
                        )
                        if (activeTime.isBlank()) {
                            null
                        } else {
                            context.getString(
                                R.string.sport_card_2x4_single_active_format,
                                title?.second ?: "",
                                timePrefix,
                                sportDisplay,
                                activeTime,
                            )
                        }
                    }
                } else {
                    // Multiple records show record calories plus the step-data calorie truncated
                    // by `toInt()`. For example, records 180 and 220 plus 95.7 give 495. A total
                    // of zero or less gives no card.
                    val sumOfCalorie = sportRecords.sumOf { it.totalCalories }
                    val sportDataCaloriesFloat = healthData?.healAppStepData?.calorie ?: 0.0
                    val sportDataCalories = sportDataCaloriesFloat.toInt()
                    val totalCalories = sumOfCalorie + sportDataCalories
                    if (totalCalories > 0) {
                        context.getString(
                            R.string.sport_card_2x4_multi_format,
                            title?.second ?: "",
                            timePrefix,
                            totalCalories,
                        )
                    } else {
                        null
                    }
                }
            }

            // Follows the same rules as 4x2, but with no title and a shortened sport name.
            CardType.CARD_2X2 -> {
                val sportRecords = sportCompareData.records
                if (sportRecords == null) return null
                val resId = if (sportCompareData.isYesterday) {
                    R.string.sport_time_prefix_yesterday
                } else {
                    R.string.sport_time_prefix_today
                }
                val timePrefix = context.getString(resId)
                if (sportRecords.size == 1) {
                    val record = sportRecords.first()
                    val sportName = record.sportName
                    // A null or empty sport name gives no 2x2 card, a check the 4x2 branch does
                    // not make.
                    if (sportName.isNullOrEmpty()) {
                        null
                    } else {
                        // Code points are counted so that a surrogate pair counts as one
                        // character. Names longer than 4 are replaced by an abbreviation resource
                        // chosen by `sportType`, with unlisted types mapped to the unknown
                        // abbreviation.
                        val codePointCount = sportName.codePointCount(0, sportName.length)
                        // 名称过长时使用运动类型的简称
                        val sportNameDisplay = if (codePointCount > 4) {
                            val abbreviationResId = when (record.sportType) {
                                11 -> R.string.sport_abbreviation_running
                                42 -> R.string.sport_abbreviation_physical_fitness
                                201, 290 -> R.string.sport_abbreviation_strength_training
                                310 -> R.string.sport_abbreviation_ashtanga_yoga
                                20 -> R.string.sport_abbreviation_easy_fitness
                                21 -> R.string.sport_abbreviation_running
                                213 -> R.string.sport_abbreviation_agility_training
                                214 -> R.string.sport_abbreviation_flexibility_training
                                302, 303 -> R.string.sport_abbreviation_ashtanga_yoga
                                15, 16, 17, 18 -> R.string.sport_abbreviation_running
                                else -> R.string.sport_abbreviation_unknown
                            }
                            context.getString(abbreviationResId)
                        } else {
                            sportName
                        }
                        // The emoji is prefixed only when the displayed name is at most 2 code
                        // points, keeping short labels within the small card.
                        val sportDisplay =
                            if (sportNameDisplay.codePointCount(0, sportNameDisplay.length) <= 2) {
                                SportRecordHelper.getSportEmoji(record.sportType) + sportNameDisplay
                            } else {
                                sportNameDisplay
                            }
                        if (AppLogger.LogPrinter.shouldPrint(
                                priority = Log.DEBUG,
                                tag = TAG
                            )
                        ) {
                            AppLogger.debug(
                                tag = TAG,
                                msg = " sportRecord.sportName: ${record.sportName} codePointCount: $codePointCount" +
                                        " ,   sportName${record.sportName} pointCount " +
                                        "${sportNameDisplay.codePointCount(0, sportNameDisplay.length)}" +
                                        "   sportNameDisplay: $sportDisplay  "
                            )
                        }
                        // Applies the same distance threshold and active-time rule as the 4x2
                        // card.
                        if (SportRecordHelper.isKnownSportType(record.sportType)) {
                            if (record.totalDistance < 0.01) {
                                null
                            } else {
                                context.getString(
                                    R.string.sport_card_2x2_single_distance_format,
                                    timePrefix,
                                    sportDisplay,
                                    BizFormatters.decimalFormat.value.format(record.totalDistance),
                                )
                            }
                        } else {
                            val activeTime = HealthTextFormatter.formatCardDuration(
                                context, record.totalTime / Time.MILLISECONDS_PER_MINUTE
                            )
                            if (activeTime.isBlank()) {
                                null
                            } else {
                                context.getString(
                                    R.string.sport_card_2x2_single_active_format,
                                    timePrefix,
                                    sportDisplay,
                                    activeTime,
                                )
                            }
                        }
                    }
                } else {
                    // Uses the same calorie total as the 4x2 multi-record text: record calories
                    // plus the truncated step-data calorie.
                    val sumOfCalorie = sportRecords.sumOf { it.totalCalories }
                    val sportDataCaloriesFloat = healthData?.healAppStepData?.calorie ?: 0.0
                    val sportDataCalories = sportDataCaloriesFloat.toInt()
                    val totalCalories = sumOfCalorie + sportDataCalories
                    if (totalCalories > 0) {
                        context.getString(
                            R.string.sport_card_2x2_multi_format,
                            timePrefix,
                            totalCalories,
                        )
                    } else {
                        null
                    }
                }
            }

            else -> null
        } ?: return null

        return GreetingEntity(content = TextContent(cardText))
    }

    /**
     * Builds the top summary with a highlight colour. Returns null only when health data,
     * comparison data or its records are null; otherwise a `SummaryResult` is returned even when
     * its `localSummary` is null.
     */
    override suspend fun fillHealthData(
        healthData: HealthSourceData?,
        sortedData: List<BriefServiceInfo>
    ): SummaryResult? {
        if (healthData == null) return null
        val sportCompareData = healthData.sportCompareData
        if (sportCompareData == null)  return null

        if (sportCompareData.records == null) return null

        val records = sportCompareData.records ?: emptyList()
        val summary = if (records.size == 1) {
            val record = records.first()
            val isYesterday = sportCompareData.isYesterday
            // The highlight colour string comes from resources and is passed to the template as an
            // argument.
            val highlightColor=context.getString(R.string.highlight_color_step)
            // 1. 获取显示时长
            val durationText = HealthTextFormatter.formatSleepDurationMillis(context, record.totalTime)

            // 2. 获取显示卡路里
            val veryDetailCalories = when {
                record.totalCalories > 0 -> {
                    context.getString(R.string.sport_calories_format_top_summary, record.totalCalories)
                }
                else -> {
                    ""
                }
            }
            // The single-record summary needs a non-blank duration or calorie text. The last
            // argument is the calorie text with a leading comma when both exist, otherwise the
            // calorie text alone, which may be empty.
            if (durationText.isNotBlank() || veryDetailCalories.isNotBlank()) {
                val summaryText = if (isYesterday) {
                    context.getString(
                        R.string.sport_record_top_summary_yesterday,
                        record.sportName,
                        highlightColor,
                        SportRecordHelper.getSportEmoji(record.sportType),
                        durationText,
                        when {
                            veryDetailCalories.isNotBlank()&&durationText.isNotBlank() -> {
                                "，$veryDetailCalories"
                            }
                            else -> {
                                veryDetailCalories
                            }
                        }

                    )
                } else {
                    context.getString(
                        R.string.sport_record_top_summary_today,
                        record.sportName,
                        highlightColor,
                        SportRecordHelper.getSportEmoji(record.sportType),
                        durationText,
                        when {
                            veryDetailCalories.isNotBlank()&&durationText.isNotBlank() -> {
                                "，$veryDetailCalories"
                            }
                            else -> {
                                veryDetailCalories
                            }
                        }
                    )
                }
                BriefSummary(summaryText, summaryType = SummaryType.LOCAL_TEMPLATE)
            } else null
        } else {
            val isYesterday = sportCompareData.isYesterday
            val highlightColor=context.getString(R.string.highlight_color_step)
            val totalDuration = records.sumOf { it.totalTime }
            val durationText = HealthTextFormatter.formatSleepDurationMillis(context, totalDuration)
            val caloriesText =HealthTextFormatter.formatCalories(R.string.sport_sum_calories_format_2,context, records)

            // For several records the last argument carries the comma-prefixed calorie text only
            // when both duration and calories are non-blank, and is empty otherwise.
            if (durationText.isNotBlank() || caloriesText.isNotBlank()) {

                val summaryText = if (isYesterday) {
                    context.getString(
                        R.string.sport_records_top_summary_yesterday,
                        highlightColor,
                        durationText,
                        when {
                            durationText.isNotBlank()&&caloriesText.isNotBlank() -> {
                                "，$caloriesText"
                            }
                            else -> {
                                ""
                            }
                        }
                    )
                } else {
                    context.getString(
                        R.string.sport_records_top_summary_today,
                        highlightColor,
                        durationText,
                         when {
                                        durationText.isNotBlank()&&caloriesText.isNotBlank() -> {
                                            "，$caloriesText"
                                        }
                                        else -> {
                                            ""
                                        }
                                    }
                    )
                }
                // Both branches mark the result as a local template summary, the same type
                // `buildProtocolSummary` uses.
                BriefSummary(summaryText, summaryType = SummaryType.LOCAL_TEMPLATE)
            } else  null
        }
        val logTag = SportsRecordsProcessor::class.java.simpleName
        if (AppLogger.LogPrinter.shouldPrint(
                priority = Log.INFO,
                tag = logTag
            )
        ) {
            AppLogger.info(
                tag = logTag,
                msg = "extractTopSummary: $sportCompareData briefSummary: ${summary}"
            )
        }

        return SummaryResult(localSummary = summary)
    }

    companion object {
        /**
         * `TAG` is used for this class's logs, while `getSportRecord` logs under the
         * "HealthDataManager" tag instead.
         */
        private const val TAG = "SportsRecordsProcessor"
    }

}
