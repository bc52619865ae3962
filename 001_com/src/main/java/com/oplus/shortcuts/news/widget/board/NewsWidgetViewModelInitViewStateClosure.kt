/*
 * A suspend block that picks the first view state from privacy agreement, cached topics and the
 * network, then sets it once.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.widget.board.NewsWidgetViewModel.Companion.isAgreed
import com.oplus.shortcuts.news.widget.board.NewsWidgetViewModel.Companion.setViewState
import com.oplus.shortcuts.news.NewsNetworkUtils
import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelInitViewStateClosure(
    private val viewModel: NewsWidgetViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The checks run in order and the first match wins, so a refused statement gives 10 even
        // when topics are cached, and cached topics give 40 even when offline; 101 needs
        // agreement, no topics and a network.
        val state = when {
            // 拒绝隐私声明
            !viewModel.isAgreed() -> {
                10
            }

            // 展示
            !viewModel.newsTopicFlow.value.value.isNullOrEmpty() -> {
                40
            }
            // 网络不可达
            !NewsNetworkUtils.isNetworkAvailable() -> {
                102
            }
            // 同意声明且有网络
            else -> {
                101
            }
        }
        viewModel.setViewState(state)
    }
}
