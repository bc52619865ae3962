/*
 * Switches the card to its content state: the topic container and content view become visible
 * while the loading and error panels are set GONE.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewInitSubscriberContentViewClosure(private val topicView: NewsWidgetTopicView) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = View.VISIBLE
            contentView?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
            errorView?.visibility = View.GONE
        }
    }
}
