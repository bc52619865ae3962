package com.garsatia.teltavel.foundation.model

import kotlinx.coroutines.flow.Flow

/**
 * 展示用的业务摘要：文本、所属业务、远端流式摘要与得分
 */
data class BizSummary(
    @JvmField val text: String,
    @JvmField val bizType: BriefBizType,
    @JvmField val summaryFlow: Flow<BriefSummary>?,
    @JvmField val subBizType: BriefSubBizType?,
    @JvmField val score: Double
)
