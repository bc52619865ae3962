/*
 * Passes every view-state code from the view model's flow to the caller's block.
 */
package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelCollectViewStateClosure(
    private val model: NewsWidgetViewModel,
    private val block: suspend (Int) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.viewStateFlow.value.collect(block)
    }
}
