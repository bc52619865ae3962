package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.network.bean.BriefAgent
import com.garsatia.teltavel.network.manager.LlmBriefDataManager
import app.health.manager.HealthDataManager
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * 大模型运动摘要流：已有摘要的运动记录直接复用，否则把运动记录交给大模型，摘要存回运动记录缓存。
 */
internal class SportsRecordsProcessorBuildLLmFullBriefSummaryFlowClosure2(
    private val sportRecords: SportRecordComparisonData,
    private val processor: SportsRecordsProcessor
) : suspend (FlowCollector<BriefSummary>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<BriefSummary>) {
        val cached = sportRecords.llmBriefSummary
        if (!cached.isNullOrEmpty()) {
            collector.emit(BriefSummary(cached, SummaryType.REMOTE))
            return
        }
        val response = LlmBriefDataManager.getFullBrief(Gson().toJson(sportRecords), BriefAgent.HEALTH_SPORT)
        if (response != null && response.code == 0) {
            val summary = response.data?.content?.trim()?.removeSuffix("。") ?: ""
            sportRecords.llmBriefSummary = summary
            HealthDataManager.saveLastSportRecordCache(processor.context, sportRecords)
            collector.emit(BriefSummary(summary, SummaryType.REMOTE))
        } else {
            AppLogger.e("SportsRecordsProcessor", "getLLmFullBriefSummaryFlow failed: code=${response?.code}, msg=${response?.msg}")
            collector.emit(BriefSummary("", SummaryType.REMOTE, SummaryStatus.ERROR))
        }
    }
}
