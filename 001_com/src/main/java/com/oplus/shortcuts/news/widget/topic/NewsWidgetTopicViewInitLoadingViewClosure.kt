package com.oplus.shortcuts.news.widget.topic

/**
 * Switches to the loading state and starts the gradient animation. Nothing here stops the
 * animation.
 */
class NewsWidgetTopicViewInitLoadingViewClosure(private val topicView: NewsWidgetTopicView) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = VISIBLE
            contentView?.visibility = GONE
            loadingView?.visibility = VISIBLE
            errorView?.visibility = GONE
            gradientLoadingView.startAnimation()
        }
    }
}
