/*
 * Suspending step that waits 100 ms, then switches to the main dispatcher to run the impression
 * check on view state; cancelling its job during the wait skips the check.
 */
package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NewsWidgetTopicViewOnScrollChangedClosure2(
    private val topicView: NewsWidgetTopicView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        withContext(Dispatchers.Main) {
            topicView.checkSubscriberView("SCROLL_STATE_DRAGGING")
        }
    }
}
