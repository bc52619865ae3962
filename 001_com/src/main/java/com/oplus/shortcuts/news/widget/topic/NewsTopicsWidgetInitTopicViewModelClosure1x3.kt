package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.subs.TopicBrief

class NewsTopicsWidgetInitTopicViewModelClosure1x3(
    private val widget: NewsSubscriberWidget
) : suspend (List<TopicBrief>) -> Unit {

    /**
     * The container receives the list as given, and an empty list still reaches it.
     */
    override suspend fun invoke(subscriberList: List<TopicBrief>) {
        Logger3.info(
            "NewsSubscriberWidget",
            "collect view subscriber data list size: ${subscriberList.size}"
        )
        // Updates arriving before the topic view exists are dropped.
        val topicView = widget.topicView ?: return
        topicView.subscriberContainer?.updateTopics(subscriberList)
    }
}
