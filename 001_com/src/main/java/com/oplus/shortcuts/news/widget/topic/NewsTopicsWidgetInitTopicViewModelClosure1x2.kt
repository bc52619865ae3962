/*
 * Routes each subscribe view-state code to one of two subscriber-state updates on the topic view,
 * launched on CommonCoroutine, after logging the code.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3

class NewsTopicsWidgetInitTopicViewModelClosure1x2(
    private val widget: NewsSubscriberWidget
) : suspend (Int) -> Unit {

    override suspend fun invoke(viewState: Int) {
        Logger3.info("NewsSubscriberWidget", "collectSubscribeViewStateFlow: $viewState")
        val topicView = widget.topicView ?: return
        when (viewState) {
            -200,
            -100 -> {
                CommonCoroutine.launch(NewsWidgetTopicViewUpdateSubscriberStateClosure(topicView))
            }

            else -> {
                CommonCoroutine.launch(NewsWidgetTopicViewUpdateSubscriberStateClosure2(topicView))
                // Only codes other than -200 and -100 reach the container's setState, and the call
                // is skipped when the container is null.
                topicView.subscriberContainer?.setState(viewState)
            }
        }
    }
}
