/*
 * Shows the subscriber container again, undoing the closure that sets it GONE.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewUpdateSubscriberStateClosure2(
    private val topicView: NewsWidgetTopicView
) : () -> Unit {
    override fun invoke() {
        topicView.subscriberContainer?.visibility = View.VISIBLE
    }
}
