package com.oplus.shortcuts.news.widget.topic

/**
 * Shows the error state with the given message and wires the retry action to this view.
 */
class NewsWidgetTopicViewInitErrorViewClosure(
    private val topicView: NewsWidgetTopicView, private val errorText: String
) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = VISIBLE
            contentView?.visibility = GONE
            loadingView?.visibility = GONE
            errorView?.visibility = VISIBLE
            this.errorText?.text = this@NewsWidgetTopicViewInitErrorViewClosure.errorText
            // A new listener is set on each invocation, replacing the previous one.
            errorAction?.setOnClickListener(TopicRetryClickListener(this))
        }
    }
}
