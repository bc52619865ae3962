package com.oplus.shortcuts.news.widget.topic

/**
 * Shows the content and hides the loading and error views, leaving subscriberContainer untouched.
 */
class NewsWidgetTopicViewInitSubscriberContentViewClosure(private val topicView: NewsWidgetTopicView) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = VISIBLE
            contentView?.visibility = VISIBLE
            loadingView?.visibility = GONE
            errorView?.visibility = GONE
        }
    }
}
