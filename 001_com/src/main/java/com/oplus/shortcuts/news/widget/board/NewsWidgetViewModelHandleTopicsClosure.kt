/*
 * A suspend block that sets the view model's state from the loaded topic list: 40 when the list
 * has any items, and 100 when it is empty.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.widget.board.NewsWidgetViewModel.Companion.setViewState
import com.oplus.shortcuts.news.entity.ContentItem
import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelHandleTopicsClosure(
    private val viewModel: NewsWidgetViewModel,
    private val uiModels: List<ContentItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty list gives 100, the same value that the five-second load timeout writes as its
        // error state.
        val errorState = if (uiModels.isNotEmpty()) 40 else 100
        viewModel.setViewState(errorState)
    }
}
