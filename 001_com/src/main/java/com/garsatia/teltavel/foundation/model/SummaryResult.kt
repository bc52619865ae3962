package com.garsatia.teltavel.foundation.model

import kotlinx.coroutines.flow.Flow

/**
 * 业务摘要结果：本地摘要、远端摘要，以及远端大模型的流式摘要
 */
data class SummaryResult(
    val localSummary: BriefSummary? = null,
    val remoteSummary: BriefSummary? = null,
    val summaryFlow: Flow<BriefSummary>? = null
)
