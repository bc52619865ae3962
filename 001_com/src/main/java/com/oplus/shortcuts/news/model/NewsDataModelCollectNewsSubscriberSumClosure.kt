/*
 * Coroutine body that collects NewsDataModel.subscriberSumFlow into the supplied FlowCollector, so
 * each subscriber sum reaches it in emission order.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class NewsDataModelCollectNewsSubscriberSumClosure(
    private val callback: FlowCollector<NewsSubscriberSum>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused; collection runs in whichever coroutine invokes this.
        NewsDataModel.subscriberSumFlow.collect(callback)
    }
}
