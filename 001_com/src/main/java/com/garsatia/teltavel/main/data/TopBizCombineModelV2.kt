/*
 * Groups top biz cards, summaries and a content status; every field has a default, so a bare
 * instance is empty with DEFAULT status.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.BizSummary

data class TopBizCombineModelV2(
    val cards: List<TopBizCardModelV2> = emptyList(),
    val summaries: List<BizSummary> = emptyList(),
    val topContentState: ContentStatus = ContentStatus.DEFAULT
)
