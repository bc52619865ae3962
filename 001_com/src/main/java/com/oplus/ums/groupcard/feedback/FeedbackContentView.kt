package com.oplus.ums.groupcard.feedback

import android.view.View

/**
 * The content of a feedback dialog: the list of reasons and the ones ticked.
 */
interface FeedbackContentView {
    fun getView(): View

    fun setFeedbackData(data: List<BriefResult>)

    fun getFeedbackResult(): List<String>
}
