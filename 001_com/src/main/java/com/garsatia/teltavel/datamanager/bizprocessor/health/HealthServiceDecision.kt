/*
 * Builds the health decision result by asking every registered sub-processor, in sorted order, for
 * its services. Each sub-processor writes its own entries into a shared sub-service map and
 * returns the services to show at top level, which are concatenated. The map is later read by
 * HealthTopSummaryExtractor to produce per-sub-business summaries.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.util.Log
import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import app.log.AppLogger
import org.json.JSONException
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import java.util.concurrent.ConcurrentHashMap

/**
 * 健康domain决策引擎。
 *
 * 遍历所有已注册的子 Biz 处理器，
 * 由每个子业务根据自己的源数据构建 service info。
 */
class HealthServiceDecision(
    context: Context,
    private val bizProcessor: HealthBizProcessor
) : ServiceDecision<HealthSourceData> {

    @Throws(JSONException::class)
    override suspend fun getServiceDecisionResult(
        sourceData: BizSourceData<HealthSourceData>?,
        candidateBiz: BriefCandidateBiz
    ): ServiceDecisionResult {
        val topServiceInfo = ArrayList<BriefServiceInfo>()
        val subServiceMap = ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>()
        // With null source data no sub-processor runs, and the result carries an empty top list
        // and an empty map.
        if (sourceData != null) {
            for (subProcessor in bizProcessor.getSortedSubProcessors()) {
                // The sub-processor fills subServiceMap itself; a null return adds nothing, and
                // the list keeps the sorted processor order.
                val services = subProcessor.getServiceAndPutSubServiceMap(candidateBiz, subServiceMap, sourceData.data)
                if (services != null) {
                    topServiceInfo.addAll(services)
                }
            }
        }
        if (AppLogger.logFilter.shouldPrint(Log.INFO, "HealthServiceDecision", "")) {
            AppLogger.info("HealthServiceDecision",
                "getServiceDecisionResult subServiceMap: $subServiceMap", false, "", false, 1, false, null)
        }
        // The empty list, zero and true are the same on every call; only the top services and the
        // sub-service map vary.
        return ServiceDecisionResult(
            emptyList(),
            topServiceInfo,
            0,
            subServiceMap,
            true
        )
    }

}
