/*
 * Builds service summaries for health data, one per sub-business type listed in the decision
 * result's subServiceMap, each by the sub-processor registered for that type.
 * extractSummaryWithSubBiz builds the map of every summary that could be made. extractSummary
 * calls it and keeps only the one whose key comes first under BriefSubBizTypeDescComparator. With
 * no decision result, no subServiceMap or no summary built, the map is empty and extractSummary
 * returns null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import java.util.Collections

/**
 * 服务卡片数据提取
 */
class HealthNormalSummaryExtractor(context: Context, private val bizProcessor: HealthBizProcessor) : SummaryExtractor<HealthSourceData>{

    override suspend fun extractSummary(
        bizData: BizSourceData<HealthSourceData>,
        bizCandidate: BriefCandidateBiz,
        bizDecisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        val subBizSummaryResult=extractSummaryWithSubBiz(bizData,bizCandidate,bizDecisionResult)
        AppLogger.i(HealthNormalSummaryExtractor::class.java.simpleName,"extractSummary  bizDecisionResult:$bizDecisionResult subBizSummaryResult：$subBizSummaryResult")
        if(subBizSummaryResult.isNotEmpty()){
            val keyList= mutableListOf<BriefSubBizType>()
            keyList.addAll(subBizSummaryResult.keys)
            // The map is non-empty here, so keyList[0] exists. For example, summaries for two
            // sub-types give two keys, and only the one the comparator places first is returned.
            Collections.sort(keyList,BriefSubBizTypeDescComparator())
            return subBizSummaryResult[keyList[0]]
        }
        return null
    }

    override suspend fun extractSummaryWithSubBiz(
        bizData: BizSourceData<HealthSourceData>,
        bizCandidate: BriefCandidateBiz,
        bizDecisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        val mapSummaryInfo=mutableMapOf<BriefSubBizType, SummaryResult>()
        AppLogger.w(HealthNormalSummaryExtractor::class.java.simpleName,"extractSummaryWithSubBiz bizDecisionResult?.subServiceMap: ${bizDecisionResult?.subServiceMap}")
        // A null decision result or a null subServiceMap ends here with the empty map, which makes
        // extractSummary return null.
        val normalServiceSubBizTypeMap=bizDecisionResult?.subServiceMap?:return mapSummaryInfo
        normalServiceSubBizTypeMap.keys.let {subTypes->
            subTypes.forEach { subBizType ->
                val listNormalService=normalServiceSubBizTypeMap[subBizType]?:emptyList()
                var normalSummary: SummaryResult?=null
                bizProcessor.subProcessors[subBizType].let {
                    // When no sub-processor is registered for this type, it is null and
                    // normalSummary stays null.
                    normalSummary=it?.buildSummary(bizData.data,listNormalService)
                    if(normalSummary==null){
                        AppLogger.w(HealthNormalSummaryExtractor::class.java.simpleName,"extractSummaryWithSubBiz subBizType: subBizType:$subBizType: subBizProcessor is null")
                    }
                }

                // Only sub-types that produced a summary get an entry, so every value in the
                // returned map is non-null.
                if (normalSummary != null) {
                    mapSummaryInfo[subBizType] = normalSummary!!
                }else{
                    AppLogger.w(HealthNormalSummaryExtractor::class.java.simpleName,"extractSummaryWithSubBiz subBizType: subBizType:$subBizType: NormalSummary is null")
                }

            }
        }
        return mapSummaryInfo
    }
}
