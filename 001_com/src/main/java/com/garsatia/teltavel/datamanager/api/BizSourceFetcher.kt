/*
 * Fetches one candidate business's source data for the named caller. The nullable result is the
 * data that the aggregator, decision and summary interfaces take.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz

/** 业务源数据抓取 */
interface BizSourceFetcher<T> {
    suspend fun getBizSourceData(bizCandidate: BriefCandidateBiz, callerType: BizSourceCallerType): BizSourceData<T>?
}
