package com.garsatia.teltavel.main.data.loader

import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.shortcuts.news.widget.topic.NewsWidgetTopicView
import kotlinx.coroutines.CoroutineScope

/** The subscribed-topics card of a brief item: the topic view of the news client's subscriber widget (type 2). */
internal class CardViewLoaderV2CreateNewsSubscriberViewClosure(
    private val loader: CardViewLoaderV2,
) : suspend (CoroutineScope) -> NewsWidgetTopicView? {
    override suspend fun invoke(scope: CoroutineScope): NewsWidgetTopicView? =
        NewsWidgetClient.getNewsWidget(2, loader.context).contentView as? NewsWidgetTopicView
}
