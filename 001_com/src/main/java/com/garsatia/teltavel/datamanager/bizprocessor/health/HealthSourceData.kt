/*
 * Holds everything one health fetch gathers (menstrual, step, weekly step, sport record,
 * comparison and sleep data) plus load result codes and a status. The fields are mutable so that
 * several sub processors can fill one shared instance in turn. getStepRecord turns whichever step
 * source is present into a single StepRecord, preferring the health app's sport data over the step
 * service's offsets. It caches the result in stepRecord, so later calls reuse it.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import app.health.manager.HealthDataManager
import app.health.manager.StepRecord
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.DayStepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.MenstrualSystemCardData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecord
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.StepWithState
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.WeeklyStepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.AggregateSleepData
import app.log.AppLogger

private const val TAG = "HealthSourceData"

data class HealthSourceData(
    var menstrualData: MenstrualSystemCardData? = null,
    /**
     * 运动数据
     */
    var healAppStepData: SportData? = null,
    /**
     * 健康服务计步数据
     */
    var healthServiceStepData: DayStepData? = null,
    val weeklyStepData: WeeklyStepData? = null,
    /**
     * 运动记录
     */
    var sportRecords: List<SportRecord>? = null,
    var sportCompareData: SportRecordComparisonData? = null,
    /**
     * 睡眠数据
     */
    var sleepData: SleepData? = null,
    var sleepDataList: List<SleepData>? = null,
    var todayAggregateSleep: AggregateSleepData? = null,
    var yesterdayAggregateSleep: AggregateSleepData? = null,
    /**
     * 是否加载数据成功的标志位
     */
    var code: Int = -1,
    /**
     * 子标识是否加载数据成功的标志位
     */
    var subCode: Int = 0,
    /**
     * 状态
     */
    var status: Int? = null,
    /**
     * 健康App版本号
     */
    val healthAppVersion: Long? = HealthDataManager.getHealthAppVersionCode()
) {
    /**
     * Only status values 1 and 2 count as usable; the default null and the -1 the fetcher sets for
     * a rejected health app version both give false.
     */
    fun isStatusOk(): Boolean {
        return status == 1 || status == 2
    }

    /**
     * Cached result of getStepRecord. While it is non-null, getStepRecord returns it unchanged,
     * even if the source fields are replaced later.
     */
    internal var stepRecord: StepRecord? = null

    /**
     * 获取步数记录：优先使用健康App数据，否则使用计步服务数据，都为空时返回null。
     */
    fun getStepRecord(): StepRecord? {
        AppLogger.d(TAG, "getStepRecord >> stepRecord = $stepRecord")
        // With no cache and neither source present there is nothing to convert, so the method
        // returns null before building anything.
        val hasLocalStepData = stepRecord != null ||
                healAppStepData != null ||
                healthServiceStepData != null
        if (!hasLocalStepData) {
            return null
        }

        // The run block executes only on a cache miss. Its return exits getStepRecord directly
        // after storing the built record, so every later call sees the first build.
        return stepRecord ?: run {
            stepRecord = healAppStepData?.let {
                StepRecord().apply {
                    // Marks the record as coming from the health app; the step-service branch
                    // leaves this flag at StepRecord's default.
                    isFromHealth = true
                    step = it.step
                    stepDistance = (it.distance * 1000).toDouble()
                    stepGoal = it.calorie.toInt()
                    if (it.stepGoal != 0) it.stepGoal
                }
            } ?: healthServiceStepData?.let {
                // The service record's three offsets are wrapped in StepWithState, whose
                // totalStep, runStep and walkStep drive the step count and the distance below.
                val stepWithStateData = StepWithState(
                    it.offset,
                    it.offsetRun,
                    it.offsetWalk
                )
                StepRecord().apply {
                    step = stepWithStateData.totalStep
                    val totalStep = stepWithStateData.totalStep
                    val runStep = stepWithStateData.runStep
                    val walkStep = stepWithStateData.walkStep
                    // 跑步与步行按不同步长折算距离
                    stepDistance = (
                            if (((runStep != 0) || (walkStep != 0)) &&
                                ((runStep > -1) && (walkStep > -1)) &&
                                (totalStep >= runStep + walkStep)
                            ) {
                                ((totalStep - runStep - walkStep) * 0.7f +
                                        (walkStep * 0.7f + runStep * 0.9f))
                            } else {
                                // This fallback counts every step at 0.7 when the run/walk split
                                // is missing, negative or larger than the total. Example: total
                                // 1000, run 200, walk 300 passes the checks and gives 500*0.7 +
                                // 300*0.7 + 200*0.9 = 740. With run -1 it lands here instead and
                                // gives 700.
                                totalStep * 0.7f
                            }).toDouble()
                    val startDateTime = stepWithStateData.startDate
                }
            }
            return stepRecord
        }
    }
}
