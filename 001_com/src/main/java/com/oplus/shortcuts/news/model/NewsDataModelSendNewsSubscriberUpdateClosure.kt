/*
 * Coroutine body that reads the current subscriber sum, passes it through the supplied copy
 * function, and emits the result back into subscriberSumFlow.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import kotlinx.coroutines.CoroutineScope

internal class NewsDataModelSendNewsSubscriberUpdateClosure(
    private val copy: (NewsSubscriberSum) -> NewsSubscriberSum
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        NewsDataModel.subscriberSumFlow.emit(copy(NewsDataModel.subscriberSumFlow.value))
    }
}
