package com.garsatia.teltavel.foundation.model

/**
 * 一个业务处理链路的结果：首页摘要、普通摘要、子业务摘要、服务决策、源数据与候选业务
 */
data class BizFlowItem<T>(
    val topSummary: SummaryResult?,
    val normalSummary: SummaryResult?,
    val subBizSummaries: Map<BriefSubBizType, SummaryResult>,
    val decision: ServiceDecisionResult?,
    val sourceData: BizSourceData<T>,
    val candidate: BriefCandidateBiz,
    val supportSubBiz: Boolean
)
