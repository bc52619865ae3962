package com.garsatia.teltavel.foundation.model

/**
 * 一条摘要：文本、来源与状态
 */
data class BriefSummary(
    val content: String?,
    val summaryType: SummaryType,
    val status: SummaryStatus = SummaryStatus.SUCCESS
)
