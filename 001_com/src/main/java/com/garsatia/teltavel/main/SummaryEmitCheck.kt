package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import kotlinx.coroutines.flow.FlowCollector

// Emits the content unless the summary failed; the result tells whether collection goes on.
internal suspend fun FlowCollector<String>.summaryEmitCheck(
    summary: BriefSummary
): Boolean {
    // LOADING content is emitted too and collection goes on; DONE ends collection after it; ERROR ends
    // without emitting.
    if (summary.status != SummaryStatus.ERROR) emit(summary.content.orEmpty())
    return when (summary.status) {
        SummaryStatus.ERROR   -> false
        SummaryStatus.SUCCESS -> true
        SummaryStatus.LOADING -> true
        SummaryStatus.DONE    -> false
    }
}
