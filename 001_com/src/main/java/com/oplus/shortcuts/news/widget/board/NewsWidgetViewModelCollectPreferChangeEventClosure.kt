/*
 * Delivers preference-change events from the view model's channel to the block; with several
 * collectors, each event reaches only one.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.service.PreferChangeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.receiveAsFlow

internal class NewsWidgetViewModelCollectPreferChangeEventClosure(
    private val model: NewsWidgetViewModel,
    private val block: (PreferChangeEvent) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.preferChangeEventChannel.receiveAsFlow().collect(block)
    }
}
