/*
 * Feeds the widget's play state updates into a PlayStateCollector, and does nothing at all when
 * the widget has no play model.
 */
package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.CoroutineScope

class NewsTopicsWidgetInitTTSObserveClosure2(
    private val widget: NewsSubscriberWidget
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val playModel = widget.playModel ?: return
        // Observe play state flow
        playModel.playStateFlow.value.collect(PlayStateCollector(widget))
    }
}
