/*
 * Builds one HealthSourceData per request by running HealthBizProcessor's sub processors against
 * the same instance in sequence. The step info processor, if registered, runs first. After it, a
 * health app version that HealthDataManager rejects sets status to -1 and no further processor
 * runs; otherwise every other sub processor fills its part. The filled data is wrapped as a HEALTH
 * BizSourceData and returned, never null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.content.Context
import app.health.manager.HealthDataManager
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.StepInfoProcessor
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import app.log.AppLogger
import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher

private const val TAG = "HealthSourceDataFetcher"

internal class HealthSourceDataFetcher(
    context: Context,
    private val bizProcessor: HealthBizProcessor
) : BizSourceFetcher<HealthSourceData> {

    override suspend fun getBizSourceData(
        candidate: BriefCandidateBiz,
        callerType: BizSourceCallerType
    ): BizSourceData<HealthSourceData>? {
        val startTime = System.currentTimeMillis()
        val timeSlice = currentTimeSlice()

        AppLogger.d(TAG, "begin fetch healthSourceData: timeSlice: $timeSlice")

        // The version is read once here, when the data object is constructed, so the check below
        // uses the value from before any sub processor ran.
        val healthSourceData = HealthSourceData()

        //先加载步数数据
        bizProcessor.subProcessors[BriefSubBizType.HEALTH_STEP_INFO]?.fetchData(
            candidate,
            healthSourceData,
            timeSlice,
            callerType
        )

        val healthAppVersion = healthSourceData.healthAppVersion

        if (!HealthDataManager.isHealthAppVersionValid(healthAppVersion)) {
            healthSourceData.status = -1
        } else {
            // toList takes a snapshot of the map's values. Processors run one after another in its
            // iteration order, and StepInfoProcessor instances are skipped because steps were
            // fetched above.
            bizProcessor.subProcessors.values.toList().forEach {
                if (it !is StepInfoProcessor) {
                    it.fetchData(candidate, healthSourceData, timeSlice, callerType)
                }
            }
        }

        AppLogger.d(
            TAG,
            "end fetch healthSourceData: $healthSourceData " +
                "cost：${System.currentTimeMillis() - startTime}ms"
        )

        // The second argument is left null; the result is returned whatever status or codes the
        // sub processors set.
        return BizSourceData(BriefBizType.HEALTH, null, healthSourceData)
    }
}
