/*
 * Decides a candidate business's service from its source data, which may be null.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult

/** 业务服务决策；支持子业务的业务走 getServiceDecisionResultWithSubBiz */
interface ServiceDecision<T> {
    /**
     * Implementations must provide this. The sub-business variant falls back to it by default, so
     * a business without sub businesses gets the same result from both.
     */
    suspend fun getServiceDecisionResult(bizSourceData: BizSourceData<T>?, candidate: BriefCandidateBiz): ServiceDecisionResult?

    suspend fun getServiceDecisionResultWithSubBiz(bizSourceData: BizSourceData<T>?, candidate: BriefCandidateBiz): ServiceDecisionResult? =
        getServiceDecisionResult(bizSourceData, candidate)
}
