/*
 * Logs each collected topic UI state and passes it to the widget's topic content view, or does
 * nothing if the topic view or content view is null.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.widget.topic.content.NewsTopicUiState

internal class NewsTopicsWidgetInitTopicViewModelClosure1x4(
    private val widget: NewsSubscriberWidget
) : suspend (NewsTopicUiState) -> Unit {
    override suspend fun invoke(state: NewsTopicUiState) {
        Logger3.debug("NewsSubscriberWidget", "collect view subscriber data = $state")
        widget.topicView?.contentView?.setNewsUpdate(state)
    }
}
