/*
 * Builds the device-usage service decision. It asks each registered sub-processor, in registration
 * order, to decide on the shared source summary, then merges the answers into top, normal and
 * per-sub-type lists. The returned sub-type map decides which sub-summaries
 * DeviceTopSummaryExtractor builds later.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import summary.DeviceNormalSummary
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.ServiceDecision

class DeviceServiceDecision(
    context: Context,
    val bizProcessor: DeviceBizProcessor
) : ServiceDecision<DeviceNormalSummary> {


    override suspend fun getServiceDecisionResult(
        sourceData: BizSourceData<DeviceNormalSummary>?,
        request: BriefCandidateBiz
    ): ServiceDecisionResult {
        val topList = ArrayList<BriefServiceInfo>()

        val normalList = ArrayList<BriefServiceInfo>()
        val subServiceMap: MutableMap<BriefSubBizType, List<BriefServiceInfo>> = mutableMapOf()

        // Iterates a copy of the map's values. For example, if data usage yields [A] and app usage
        // yields [B, C], the result is normal [A, B, C], top [B, C] and map {DATA: [A], APP: [B,
        // C]}.
        bizProcessor.subBizProcessors.values.toList().forEach {
            // When sourceData is null, no sub-processor is asked, so all three collections come
            // back empty.
            val serviceInfoList = sourceData?.let { source ->
                it.decide(source.data, request)
            }

            // A null answer leaves that sub-type out of subServiceMap entirely, while an empty
            // list still adds an entry.
            if (serviceInfoList != null) {
                normalList.addAll(serviceInfoList)
                subServiceMap[it.getSubBizType()] = serviceInfoList
                if (it.getSubBizType() == BriefSubBizType.DEVICE_APP_USAGE) {
                    topList.addAll(serviceInfoList)
                }
            }
        }
        AppLogger.i(TAG, "getServiceDecisionResult normalServiceList: $normalList , subServiceMap: $subServiceMap")
        return ServiceDecisionResult(topList, normalList, 0, subServiceMap, true)
    }

    override suspend fun getServiceDecisionResultWithSubBiz(
        sourceData: BizSourceData<DeviceNormalSummary>?,
        request: BriefCandidateBiz
    ): ServiceDecisionResult {
        return getServiceDecisionResult(sourceData, request)
    }



    companion object {
        private const val TAG = "DeviceServiceDecision"
    }
}
