/*
 * Shows up to three news topic rows in a container, plus a "more" entry that is visible only when
 * more topics exist. setNewsUpdate rebuilds the rows on the main thread. It forwards each row's
 * play taps to the listener set by setPlayClickListener and reapplies the remembered expansion.
 * expandItem keeps at most one row expanded, and reportImpressions lets each visible row check its
 * own impression timing.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import animation.FeedbackUtils
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.news.utils.TextSizeUtils
import com.oplus.shortcuts.news.utils.ViewVisibilityUtils
import com.oplus.shortcuts.news.widget.FeedbackLongClickListener
import com.oplus.shortcuts.news.widget.FeedbackTouchListener
import com.oplus.shortcuts.news.widget.topic.NewsTopicWidgetViewModel
import java.lang.ref.WeakReference

class NewsTopicUpdateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Read when a row's play tap fires, not when the rows are built, so a listener set after
     * setNewsUpdate still takes effect.
     */
    private var playClickListener: ((Int) -> Unit)? = null

    private var expanded = false

    private val itemViews = ArrayList<NewsTopicItemView>()

    /**
     * Holds weak references to the current rows and is read only by reportImpressions; it is
     * cleared together with itemViews on each rebuild.
     */
    private val weakItemViews = ArrayList<WeakReference<NewsTopicItemView>>()

    /**
     * Index of the expanded row, or -1 when no row is expanded; it is kept with expanded so a
     * rebuild can restore it.
     */
    private var expandedIndex = -1

    private val updateContainer: LinearLayout?

    private val updateMore: LinearLayout?

    init {
        LayoutInflater.from(context).inflate(R.layout.ai_news_topic_update_view, this, true)
        updateContainer = findViewById(R.id.layout_update_container)
        updateMore = findViewById(R.id.layout_update_more)
        updateMore?.let {
            val feedback = FeedbackUtils(it)
            it.setOnLongClickListener(FeedbackLongClickListener(feedback))
            it.setOnTouchListener(FeedbackTouchListener(feedback))
            FeedbackUtils.attachTouchExtension(it, 2, 0, 0, 0)
            it.setOnClickListener(BriefRequest(this))
        }
        TextSizeUtils.setAdaptiveTextSize(this, findViewById<TextView>(R.id.moreNewsTv), 14f)
        TextSizeUtils.setAdaptiveTextSize(this, findViewById<TextView>(R.id.preferTv), 14f)
    }

    fun reportImpressions(viewModel: NewsTopicWidgetViewModel?) {
        // Iterates over a snapshot copy. Rows that are garbage-collected or not VISIBLE are
        // skipped, because their visibility is then not VISIBLE.
        weakItemViews.toList().forEach { itemViewRef ->
            if (itemViewRef.get()?.visibility != View.VISIBLE) return@forEach
            itemViewRef.get()?.let { itemView ->
                val isVisible = itemView.visibility == View.VISIBLE &&
                        ViewVisibilityUtils.isViewVisible(itemView.context, itemView)
                itemView.checkTimingForSingleView(viewModel, isVisible)
            }
        }
    }

    fun expandItem(position: Int, targetExpanded: Boolean, hasAnimation: Boolean) {
        expanded = targetExpanded
        // Collapsing stores DEFAULT_POSITION - 1, which is -1, so setNewsUpdate skips the restore.
        expandedIndex = if (targetExpanded) position else DEFAULT_POSITION - 1
        itemViews.forEachIndexed { index, itemView ->
            if (index == position) {
                itemView.setExpanded(targetExpanded, hasAnimation)
            } else {
                // Every other row collapses without animation, so at most one row stays expanded.
                itemView.setExpanded(false, false)
            }
        }
    }

    fun setNewsUpdate(data: NewsTopicUiState) {
        val topics = data.topics
        CommonCoroutine.runOnMain {
            updateMore?.visibility =
                if (topics.size > DEFAULT_POSITION + 3) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // All row lists and views are cleared before the rebuild, so stale rows are neither
            // shown nor reported.
            itemViews.clear()
            updateContainer?.removeAllViews()
            weakItemViews.clear()
            topics.take(DEFAULT_POSITION + 3).forEachIndexed { index, updateUIItem ->
                val itemView = NewsTopicItemView(context)
                itemViews.add(itemView)
                itemView.bind(index, updateUIItem)
                itemView.playClickListener = { position ->
                    playClickListener?.invoke(position)
                }
                weakItemViews.add(WeakReference(itemView))
                updateContainer?.addView(itemView)
            }
            // Restores the expansion without animation; if the stored index is past the new row
            // count, no row matches and every row collapses.
            if (expanded && expandedIndex >= DEFAULT_POSITION) {
                expandItem(expandedIndex, targetExpanded = true, hasAnimation = false)
            }
        }
    }

    fun setPlayClickListener(listener: (Int) -> Unit) {
        playClickListener = listener
    }
}
