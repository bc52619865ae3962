package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Each channel event goes to one receiver; concurrent collectors split events rather than sharing
 * them.
 */
internal class NewsWidgetViewModelCollectPreferChangeEventClosure(
    private val model: NewsWidgetViewModel,
    private val block: (Unit) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.preferChangeEventChannel.value.receiveAsFlow().collect(block)
    }
}
