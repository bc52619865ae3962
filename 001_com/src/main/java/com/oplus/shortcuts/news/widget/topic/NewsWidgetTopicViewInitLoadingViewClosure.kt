/*
 * Switches the card to its loading state, showing only the loading panel inside the visible topic
 * container, and starts the gradient loading animation.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View

class NewsWidgetTopicViewInitLoadingViewClosure(private val topicView: NewsWidgetTopicView) : () -> Unit {
    override fun invoke() {
        topicView.run {
            topicContainer?.visibility = View.VISIBLE
            contentView?.visibility = View.GONE
            loadingView?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE
            gradientLoadingView.startAnimation()
        }
    }
}
