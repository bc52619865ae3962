/*
 * A suspend block that loads topics and sets the view state from the result, passing forceUpdate
 * to both the load and the agreement check.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.widget.board.NewsWidgetViewModel.Companion.setViewState
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.model.NewsDataModel
import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelLoadTopicsClosure(
    private val viewModel: NewsWidgetViewModel,
    private val forceUpdate: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val errorState =
            when {
                // A true load result gives 20 and skips the agreement and network checks;
                // otherwise 10 is tested before 102, and 100 covers the agreed, online case.
                NewsDataModel.loadAsync(forceUpdate) -> 20
                // 是否同意隐私声明
                !NewsDataModel.checkAgreeStatement(forceUpdate) -> 10
                // 网络不可达
                !NewsNetworkUtils.isNetworkAvailable() -> 102
                // 同意声明且有网络
                else -> 100
            }
        viewModel.setViewState(errorState)
    }
}
