package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.SummaryResult
import java.util.concurrent.ConcurrentHashMap

/** A sub business of a business (today's or tomorrow's calendar): its services and summaries. */
interface SubBizProcessor<T> {

    fun getSubBizType(): BriefSubBizType

    /** The sub business's normal services, or null when it has none. */
    suspend fun buildNormalBriefs(
        candidateBiz: BriefCandidateBiz,
        summaryList: ConcurrentHashMap<String, ArrayList<BriefServiceInfo>>,
        sourceData: T?
    ): ArrayList<BriefServiceInfo>?

    suspend fun buildTopBrief(sourceData: T, candidateBiz: BriefCandidateBiz, briefServices: ArrayList<BriefServiceInfo>): SummaryResult?

    suspend fun buildNormalBrief(sourceData: T, candidateBiz: BriefCandidateBiz, briefServices: ArrayList<BriefServiceInfo>): SummaryResult?
}
