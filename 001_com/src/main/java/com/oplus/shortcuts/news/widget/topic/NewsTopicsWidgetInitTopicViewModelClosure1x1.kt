/*
 * Turns each collected view-state code into one topic-view update launched on CommonCoroutine. The
 * update is a loading view, the subscriber content, a topic-state refresh or an error view with a
 * message. The code is logged first, so it still appears in the log when the widget has no topic
 * view and nothing is launched.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3

class NewsTopicsWidgetInitTopicViewModelClosure1x1(
    private val widget: NewsSubscriberWidget
) : suspend (Int) -> Unit {

    override suspend fun invoke(viewState: Int) {
        Logger3.info("NewsSubscriberWidget", "collect view state: $viewState")
        val topicView = widget.topicView ?: return
        when (viewState) {
            // Unrecognized codes fall through to the same loading view as 201 rather than being
            // ignored.
            201 -> {
                CommonCoroutine.launch(NewsWidgetTopicViewInitLoadingViewClosure(topicView))
            }

            30 -> {
                CommonCoroutine.launch(NewsWidgetTopicViewInitSubscriberContentViewClosure(topicView))
            }

            -1 -> {
                CommonCoroutine.launch(NewsWidgetTopicViewUpdateTopicStateClosure(topicView))
            }

            102 -> {
                // The message string is resolved from the topic view's context here, before the
                // closure is launched.
                CommonCoroutine.launch(
                    NewsWidgetTopicViewInitErrorViewClosure(
                        topicView,
                        topicView.context.getString(R.string.ai_news_topic_subscriber_content_failed)
                    )
                )
            }

            // 302 shares the content-failed message with 102, and only 404 gets the
            // network-failure message.
            302 -> {
                CommonCoroutine.launch(
                    NewsWidgetTopicViewInitErrorViewClosure(
                        topicView,
                        topicView.context.getString(R.string.ai_news_topic_subscriber_content_failed)
                    )
                )
            }

            404 -> {
                CommonCoroutine.launch(
                    NewsWidgetTopicViewInitErrorViewClosure(
                        topicView,
                        topicView.context.getString(R.string.ai_news_topic_subscriber_net_failed)
                    )
                )
            }

            else -> {
                CommonCoroutine.launch(NewsWidgetTopicViewInitLoadingViewClosure(topicView))
            }
        }
    }
}
