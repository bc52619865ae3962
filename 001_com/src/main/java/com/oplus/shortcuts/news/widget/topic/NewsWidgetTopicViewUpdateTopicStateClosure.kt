/*
 * Hides the topic container by setting it GONE; a missing container is skipped.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewUpdateTopicStateClosure(
    private val topicView: NewsWidgetTopicView
) : () -> Unit {
    override fun invoke() {
        topicView.topicContainer?.visibility = View.GONE
    }
}
