/*
 * Coroutine body that collects NewsDataModel.newsDataFlow and passes each emitted topic sum, null
 * included, to the callback, suspending while it collects.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.board.NewsTopicSum
import kotlinx.coroutines.CoroutineScope

internal class NewsDataModelCollectNewsDataClosure(
    private val callback: (NewsTopicSum?) -> Unit
) : suspend (CoroutineScope) -> Unit {

    // 持续收集新闻数据并交给回调
    override suspend fun invoke(scope: CoroutineScope) {
        NewsDataModel.newsDataFlow.collect(callback)
    }
}
