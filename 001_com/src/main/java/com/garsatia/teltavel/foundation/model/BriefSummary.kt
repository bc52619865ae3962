package com.garsatia.teltavel.foundation.model

/**
 * 一条摘要：文本、来源、状态与生成时间（毫秒）
 */
data class BriefSummary @JvmOverloads constructor(
    val content: String?,
    val summaryType: SummaryType,
    val status: SummaryStatus = SummaryStatus.SUCCESS,
    val time: Long = System.currentTimeMillis()
)
