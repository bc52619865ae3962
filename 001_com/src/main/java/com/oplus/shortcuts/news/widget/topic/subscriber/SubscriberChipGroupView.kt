/*
 * Shows a card with a title, a two-column grid of topic chips and two alternative layouts: one
 * when no topic is selected and one when at least one is. setupCard inflates the layout, wires the
 * adapter and click listeners, then calls the base setupCard. topicList is the shared state; chip
 * clicks write each topic's subscribe value into it and immediately recompute the title and which
 * layout is visible.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.subs.TopicBrief
import com.oplus.shortcuts.news.utils.TextSizeUtils
import com.oplus.shortcuts.news.widget.loading.ScalableCardView

class SubscriberChipGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScalableCardView(context, attrs, 0) {

    var subscriberDesLayout: ConstraintLayout? = null
    var subscriberDoneLayout: ConstraintLayout? = null
    var titleView: TextView? = null
    var recyclerView: COUIRecyclerView? = null
    var adapter: TopicChipAdapter? = null
    val topicList = ArrayList<TopicBrief>()

    override fun setupCard() {
        LayoutInflater.from(context).inflate(R.layout.ai_news_subscriber_content_view, this, true)
        subscriberDesLayout = findViewById(R.id.subscriber_des)
        subscriberDoneLayout = findViewById(R.id.subscriber_done)
        titleView = findViewById(R.id.subscriber_title)
        recyclerView = findViewById(R.id.recycler_view)

        val layoutManager = GridLayoutManager(context, 2)
        recyclerView?.layoutManager = layoutManager

        // The callback receives the clicked chip and its new selected state.
        adapter = TopicChipAdapter(context) { chip, isSelected ->
            Logger3.log(
                "SubscriberChipGroupView",
                "chipClickListener: $chip, $isSelected"
            )
            // Topics are matched by id. A click on an id missing from topicList changes no entry,
            // but the state is still recomputed.
            val index = topicList.indexOfFirst { it.id == chip.id }
            if (index != -1) {
                // Deselecting writes -1, not 0. updateSubscribeState counts only values above 0,
                // so both 0 and -1 read as unselected.
                topicList[index].subscribe = if (isSelected) 1 else -1
            }
            updateSubscribeState()
        }.also {
            recyclerView?.adapter = it
        }
        recyclerView?.setNestedScrollingEnabled(false)
        TextSizeUtils.setAdaptiveTextSize(this, titleView, 16.0f)
        val textView = findViewById<TextView>(R.id.subscriber_des_text)
        val textDone = findViewById<TextView>(R.id.subscriber_done_text)
        TextSizeUtils.setAdaptiveTextSize(this, textView, 16.0f)
        TextSizeUtils.setAdaptiveTextSize(this, textDone, 16.0f)
        subscriberDoneLayout?.setOnClickListener(SubscribeClickListener(this))
        subscriberDesLayout?.setOnClickListener(OpenSubscribeClickListener(this))
        super.setupCard()
    }

    /**
     * Safe calls leave the views untouched until setupCard has run. For example, two topics with
     * subscribe 1 and one with -1 give selectedCount 2, which shows the done layout and a title
     * formatted with 2.
     */
    fun updateSubscribeState() {
        val selectedCount = topicList.count { it.subscribe > 0 }
        if (selectedCount > 0) {
            subscriberDoneLayout?.visibility = View.VISIBLE
            subscriberDesLayout?.visibility = View.GONE
            titleView?.text = context.getString(R.string.ai_news_topic_subscribe_select, selectedCount)
        } else {
            subscriberDesLayout?.visibility = View.VISIBLE
            subscriberDoneLayout?.visibility = View.GONE
            titleView?.text = context.getString(R.string.ai_news_subscriber_title)
        }
    }
}
