package com.garsatia.teltavel.foundation.model

/**
 * 表示业务的简化对象
 * 注意：这里的所有字段都是可以修改的
 *
 * @param bizScore 业务得分
 * @param candidateServiceList  这个业务映射的所有服务
 *
 */

data class BriefCandidateBiz(
    @JvmField var bizType : BriefBizType,   //业务id
    @JvmField var bizScore : Double, //业务得分
    @JvmField var candidateServiceList: List<BriefServiceInfo>,  //这个业务映射的所有服务
    @JvmField var decisionFlag: DecisionFlag, //存放业务的决策信息
    @JvmField var extras : Map<String, Any>  //存放业务相关信息
) {
    override fun toString(): String {
        return "BriefCandidateBiz(bizType=$bizType, bizScore=$bizScore, candidateServiceList=$candidateServiceList, decisionFlag=$decisionFlag,extras=$extras)"
    }
}
