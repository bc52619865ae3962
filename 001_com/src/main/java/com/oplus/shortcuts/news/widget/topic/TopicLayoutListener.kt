/*
 * Runs the topic view's subscriber check on each global layout pass, but only while the view is
 * shown.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.ViewTreeObserver
import com.oplus.shortcuts.common.log.Logger3

/**
 * 布局监听器，在布局完成后检查卡片
 */
class TopicLayoutListener(
    private val topicView: NewsWidgetTopicView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // isShown is false if this view or any ancestor is not visible, so layouts of a hidden
        // card are skipped.
        if (topicView.isShown) {
            Logger3.d(TAG, "Initial layout complete, trigger impression check")
            topicView.checkSubscriberView("layout complete")
        }
    }

    companion object {
        private const val TAG = "NewsWidgetSubscriberView"
    }
}
