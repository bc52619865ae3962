/*
 * Waits, reloads topics through NewsDataModel.updateTopic, then increments NewsDataModel.refCount.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.common.log.Logger3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.math.pow

internal class NewsDataModelUpdateTopicClosure1x1x1 : suspend (CoroutineScope) -> Unit {

    // 按已重载次数指数退避后重新加载话题
    override suspend fun invoke(scope: CoroutineScope) {
        // The delay is 2^(10 + refCount) ms: 1024 ms at refCount 0, 2048 at 1, 4096 at 2.
        val delayTime = 2.0.pow(10.0 + NewsDataModel.refCount.get()).toLong()
        delay(delayTime)

        NewsDataModel.updateTopic()

        NewsDataModel.apply {
            // Incremented after the reload, so the next call waits twice as long.
            refCount.set(refCount.get() + 1)
            Logger3.d("NewsDataModel", "re load topic time = " + refCount.get())
        }
    }
}
