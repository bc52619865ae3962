/*
 * Streams every value of the view model's topic flow, starting with its current one, into the
 * caller's block.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.entity.ContentItem
import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelCollectNewsDataClosure(
    private val model: NewsWidgetViewModel,
    private val block: suspend (List<ContentItem>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.newsTopicFlow.value.collect(block)
    }
}
