/*
 * Hosts a one-column list of the reasons. Each setFeedbackData call installs a fresh
 * FeedbackListAdapter, which also clears earlier ticks. getFeedbackResult reads the ticks back
 * from that adapter.
 */
package com.oplus.ums.groupcard.feedback

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The plain feedback content: the reasons in one column under the dialog's own message.
 */
class FeedbackMessageContentView(context: Context) : FrameLayout(context), FeedbackContentView {

    private val feedbackList = COUIRecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
    }

    init {
        addView(feedbackList)
    }

    override fun getView(): View = this

    override fun setFeedbackData(data: List<BriefResult>) {
        feedbackList.adapter = FeedbackListAdapter(data)
    }

    /**
     * Before setFeedbackData has set an adapter, the cast yields null and the result is an empty
     * list.
     */
    override fun getFeedbackResult(): List<String> =
        (feedbackList.adapter as? FeedbackListAdapter)?.getSelectedItems() ?: emptyList()
}
