/*
 * Switches the card to its error state: shows the topic container and error panel, hides content
 * and loading, puts the given string into the view's error TextView and attaches a retry listener
 * to the action.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewInitErrorViewClosure(
    private val topicView: NewsWidgetTopicView, private val errorText: String
) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = View.VISIBLE
            contentView?.visibility = View.GONE
            loadingView?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
            this.errorText?.text = this@NewsWidgetTopicViewInitErrorViewClosure.errorText
            errorAction?.setOnClickListener(TopicRetryClickListener(this))
        }
    }
}
