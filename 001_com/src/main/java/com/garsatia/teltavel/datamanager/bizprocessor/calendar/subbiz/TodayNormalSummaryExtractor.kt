package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import android.content.Context

//非流式Extractor
@BizTag("calendar:today:normal")
class TodayNormalSummaryExtractor(
    internal val context: Context
) : BriefSummaryProcessor() {

    companion object {
        /**
         * Shared by the flow closures through a static import, so their logs all carry this tag.
         */
        internal const val TAG = "TodayNormalSummaryExtractor"
    }
}
