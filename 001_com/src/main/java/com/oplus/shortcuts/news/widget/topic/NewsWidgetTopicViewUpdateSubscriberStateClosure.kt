/*
 * Hides the subscriber container by setting it GONE; a missing container is skipped.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewUpdateSubscriberStateClosure(
    private val topicView: NewsWidgetTopicView
) : () -> Unit {
    override fun invoke() {
        topicView.subscriberContainer?.visibility = View.GONE
    }
}
