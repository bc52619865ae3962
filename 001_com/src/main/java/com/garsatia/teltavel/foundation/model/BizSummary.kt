package com.garsatia.teltavel.foundation.model

import kotlinx.coroutines.flow.Flow

/**
 * 展示用的业务摘要：文本、所属业务、远端流式摘要与得分
 */
data class BizSummary(
    val text: String,
    val bizType: BriefBizType,
    val summaryFlow: Flow<BriefSummary>?,
    val subBizType: BriefSubBizType?,
    val score: Double
)
