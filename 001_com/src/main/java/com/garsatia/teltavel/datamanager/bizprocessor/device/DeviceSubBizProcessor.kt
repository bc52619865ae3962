package com.garsatia.teltavel.datamanager.bizprocessor.device

import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.SummaryResult

/** 用机业务的一个子业务：拉取自己那部分数据、决策出服务、生成顶部与普通摘要 */
interface DeviceSubBizProcessor<T> {
    fun getSubBizType(): BriefSubBizType

    suspend fun fetchUsage(summary: T)

    suspend fun decide(summary: T?, candidate: BriefCandidateBiz): List<BriefServiceInfo>?

    fun buildCandidates(summary: T?): SummaryResult?

    fun buildResult(summary: T?): SummaryResult?
}
