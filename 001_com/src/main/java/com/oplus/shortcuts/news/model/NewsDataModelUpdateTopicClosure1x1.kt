package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Publishes the new subscriber sum and starts or stops the periodic topic job depending on the card state.
internal class NewsDataModelUpdateTopicClosure1x1(
    private val subscriberSum: NewsSubscriberSum
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The sum is published before the state check, so collectors see it even when the job is
        // stopped.
        NewsDataModel.subscriberSumFlow.value = subscriberSum
        // Card state 30 takes the stop path: the ref count is reset, the running job is cancelled
        // and cleared, and the method returns before any new job can be started.
        if (subscriberSum.cardState == 30) {
            // 当前ref计数置为0
            NewsDataModel.refCount.set(0)
            NewsDataModel.job?.cancel()
            NewsDataModel.job = null
            return
        }
        // Launches only when no job exists or the last one finished, so repeated updates never
        // stack duplicate topic jobs.
        if (NewsDataModel.job?.isActive != true) {
            NewsDataModel.job = CommonCoroutine.scope.launch(block = NewsDataModelUpdateTopicClosure1x1x1())
        }
    }
}
