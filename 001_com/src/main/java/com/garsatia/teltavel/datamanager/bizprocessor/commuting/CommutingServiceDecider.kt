/*
 * Turns a commuting candidate card and its source data into a decision result that holds one brief
 * service entry. getServiceDecisionResult returns null when the source data is missing. When the
 * candidate has services and the payload is present, it runs processCandidateService inside
 * runCatching, so any exception is logged and becomes null. Otherwise it builds a placeholder
 * through handleEmptyCandidateList. fetchServiceDecision only forwards to
 * getServiceDecisionResult.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import app.traffic.CommutingData
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import app.log.AppLogger

/**
 * 通勤服务决策类
 * 输入：通勤候选卡 + 原始数据
 * 输出：通勤卡精简决策结果，或空（未匹配时）
 */
class CommutingServiceDecider : ServiceDecision<CommutingData> {
    /**
     * @param bizSourceData 原始通勤数据
     * @param candidate 候选卡
     * @return 精简决策结果
     */
    override suspend fun getServiceDecisionResult(
        bizSourceData: BizSourceData<CommutingData>?,
        candidate: BriefCandidateBiz,
    ): ServiceDecisionResult? {
        AppLogger.debug(TAG, "getServiceDecisionResult: 通勤服务决策开始")

        // 边界处理：原始数据为空
        if (bizSourceData == null) {
            AppLogger.error(TAG, "getServiceDecisionResult:bizSourceData == null")
            return null
        }

        // Both checks must pass to reach real processing. An empty service list or a null payload
        // yields the placeholder result, not null.
        return if (candidate.candidateServiceList.isNotEmpty() && bizSourceData.data != null) {
            runCatching {
                processCandidateService(candidate)
            }.onFailure {
                AppLogger.error(TAG, "getServiceDecisionResult: 通勤服务决策异常", throwable = it)
            }.getOrNull()
        } else {
            handleEmptyCandidateList(candidate)
        }
    }

    suspend fun fetchServiceDecision(bizSourceData: BizSourceData<CommutingData>?, candidate: BriefCandidateBiz): ServiceDecisionResult? {
        return getServiceDecisionResult(bizSourceData, candidate)
    }

    private fun processCandidateService(candidate: BriefCandidateBiz): ServiceDecisionResult? {
        // Only the first service is used and any further entries are ignored. first() cannot throw
        // here because the caller already checked that the list is non-empty.
        val serviceInfo = candidate.candidateServiceList.first()
        AppLogger.debug(TAG, "commuting serviceInfo: $serviceInfo")
        // A service that does not list size 2 gives null, not the placeholder, so the caller gets
        // no card at all.
        if (!serviceInfo.supportCardSizes.contains(2)) {
            AppLogger.warn(TAG, "cardSize not support 2*4")
            return null
        }
        // The result advertises only size 2 even when the service supports more. For example,
        // supportCardSizes [1, 2] becomes [2].
        val cardSize = listOf(2)

        val briefServiceInfo = BriefServiceInfo(
            serviceId = serviceInfo.serviceId,
            serviceType = serviceInfo.serviceType,
            supportCardSizes = cardSize,
            score = candidate.bizScore,
            bizType = candidate.bizType,
            extras = serviceInfo.extras
        )
        AppLogger.info(TAG, "processCandidateService: 通勤服务决策完成")
        // This has the same shape as the placeholder result: an empty first list, a one-element
        // service list, and 1.
        return ServiceDecisionResult(
            emptyList(),
            listOf(briefServiceInfo),
            1,
        )
    }

    private fun handleEmptyCandidateList(candidate: BriefCandidateBiz): ServiceDecisionResult {
        AppLogger.debug(TAG, "handleEmptyCandidateList")

        // The placeholder has an empty id, no card sizes and a hard-coded TRAFFIC type whatever
        // the candidate's bizType is. Only the score is taken from the candidate.
        val briefServiceInfo = BriefServiceInfo(
            serviceId = "",
            serviceType = 1,
            supportCardSizes = emptyList(),
            score = candidate.bizScore,
            bizType = BriefBizType.TRAFFIC,
            extras = emptyMap()
        )

        AppLogger.info(TAG, "handleEmptyCandidateList: 通勤服务决策完成")
        return ServiceDecisionResult(
            emptyList(),
            listOf(briefServiceInfo),
            1,
        )
    }

    companion object {
        private const val TAG = "CommutingServiceDecision"
    }
}
