/*
 * Picks which candidate services the ending section shows. It batch-queries card configurations
 * for all candidate ids through CardConfigDataManager and keeps only services that have a size-2
 * card. Kept services come back as copies narrowed to that single card, listed as normal services
 * with no top services. An empty candidate list, an empty lookup or no surviving service each
 * yields null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import app.log.AppLogger.logD
import garsatia.app.bean.CardConfigInfo
import com.garsatia.teltavel.datamanager.api.ServiceDecision

class EndingServiceDecision(private val context: Context) : ServiceDecision<EndingServicesData> {
    private val TAG = "EndingServiceDecision"

    override suspend fun getServiceDecisionResult(
        sourceData: BizSourceData<EndingServicesData>?,
        request: BriefCandidateBiz
    ): ServiceDecisionResult? {
        logD(TAG, "getServiceDecisionResult: begin service decision : $request")

        // 如果服务列表为空，直接返回null
        if (request.candidateServiceList.isEmpty()) {
            return null
        }
        val filteredServiceList: List<BriefServiceInfo>? =
            filterValidServices(request)
        logD(TAG,"getServiceDecisionResult: filterValidServices: $filteredServiceList")
        // 如果没有筛选的服务，直接返回null
        if (filteredServiceList.isNullOrEmpty()) {
            return null
        }
        return ServiceDecisionResult(
            normalServices = filteredServiceList,
            topServices = emptyList()
        )
    }

    private suspend fun filterValidServices(request: BriefCandidateBiz): List<BriefServiceInfo>? {
        // Ids are taken in candidate order, duplicates included, and sent in one query.
        val serviceIds = request.candidateServiceList.map { it.serviceId }
        val queryStartTime = System.currentTimeMillis()
        logD(TAG,"filterValidServices begin serviceIds: $serviceIds")
        val cardConfigInfoMap = CardConfigDataManager.getInstance(context)
            .queryCardConfigByServiceIds(serviceIds, true)
        logD(TAG,"filterValidServices query cost: ${System.currentTimeMillis() - queryStartTime} " +
                "cardConfigs:$cardConfigInfoMap")
        // An empty lookup means no service can qualify, so null is returned before iterating.
        if (cardConfigInfoMap.isEmpty()) {
            return null
        }
        return request.candidateServiceList.mapNotNull { service ->
            val cardConfigMap = mutableMapOf<Int, CardConfigInfo>()
            // 只取尺寸为 2 的卡片配置
            val cardInfo = cardConfigInfoMap[service.serviceId]?.firstOrNull {
                it.size == 2
            }
            if (cardInfo == null) {
                null
            } else {
                // 原候选服务的卡片配置表置为空表，结果使用副本
                service.cardConfigMap = cardConfigMap
                // Just before this, the original candidate's cardConfigMap is replaced with a new
                // empty mutable map, which changes the caller's request object. The copy takes
                // serviceType from the card config, supportCardSizes [2] and a one-entry map from
                // 2 to that config.
                service.copy(
                    serviceType = cardInfo.type,
                    supportCardSizes = listOf(cardInfo.size),
                    cardConfigMap = mapOf(cardInfo.size to cardInfo)
                )
            }
        }
    }
}
