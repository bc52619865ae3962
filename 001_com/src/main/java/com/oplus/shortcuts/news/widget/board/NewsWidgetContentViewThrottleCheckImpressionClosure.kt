/*
 * Coroutine body that waits 100 ms, then runs the content view's impression check with the reason
 * prefixed by "throttle".
 */
package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class NewsWidgetContentViewThrottleCheckImpressionClosure(
    private val newsWidgetContentView: NewsWidgetContentView,
    private val reason: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100L)
        newsWidgetContentView.checkImpressions("throttle$reason")
    }
}
