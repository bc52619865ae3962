package com.garsatia.teltavel.foundation.model

/**
 * 服务决策结果：首页服务、普通服务，支持子业务时按子业务分组的服务
 */
data class ServiceDecisionResult(
    val topServices: List<BriefServiceInfo>,
    val normalServices: List<BriefServiceInfo>,
    val priority: Int = 0,
    val subServiceMap: Map<BriefSubBizType, List<BriefServiceInfo>> = emptyMap(),
    val supportSubBiz: Boolean = false
) {
    /** 结果是否来自子业务决策 */
    var isFromSubDecision: Boolean = false
}
