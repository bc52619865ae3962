/*
 * Both extractors need non-null source data, unlike the decision step. They also take the optional
 * result of ServiceDecision.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult

/** 业务摘要提取：单条摘要，及按子业务拆分的摘要 */
interface SummaryExtractor<T> {
    /**
     * The single form may return null. The sub-business form instead returns a map keyed by
     * sub-business type, possibly empty, never null.
     */
    suspend fun extractSummary(
        bizSourceData: BizSourceData<T>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): SummaryResult?

    suspend fun extractSummaryWithSubBiz(
        bizSourceData: BizSourceData<T>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult>
}
