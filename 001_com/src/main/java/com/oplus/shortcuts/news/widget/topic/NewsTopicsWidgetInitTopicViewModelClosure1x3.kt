package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.log.Logger3

class NewsTopicsWidgetInitTopicViewModelClosure1x3(
    private val widget: NewsSubscriberWidget
) : suspend (List<*>) -> Unit {

    /**
     * Items are untyped here; the container receives the list as given, and an empty list still
     * reaches it.
     */
    override suspend fun invoke(subscriberList: List<*>) {
        Logger3.info(
            "NewsSubscriberWidget",
            "collect view subscriber data list size: ${subscriberList.size}"
        )
        // Updates arriving before the topic view exists are dropped.
        val topicView = widget.topicView ?: return
        topicView.subscriberContainer?.updateTopics(subscriberList)
    }
}
