/*
 * Runnable that turns a stuck loading screen into the error screen: when run, it logs the loading
 * and item state, then switches the content view to state 102 if loading is still shown and there
 * are no items.
 */
package com.oplus.shortcuts.news.widget.board

import androidx.core.view.isVisible

import com.oplus.shortcuts.common.log.Logger3

internal class LoadingCheckRunnable(private val newsWidgetContentView: NewsWidgetContentView): Runnable {
    override fun run() {
        val isLoadingVisible = newsWidgetContentView.loadingLayout.isVisible
        val newsList = newsWidgetContentView.items
        val isNewsListEmpty = newsList.isNullOrEmpty()
        Logger3.log(
            "NewsWidgetContentView",
            "check and replace loading view to error view. loadingView.isVisible:$isLoadingVisible newsList.isNullOrEmpty:$isNewsListEmpty",
        )
        // The view is read again here rather than reusing the logged values; a null item list
        // counts as empty.
        if (newsWidgetContentView.loadingLayout.isVisible && (newsWidgetContentView.items.isNullOrEmpty())) {
            // 102 shows the network error view
            newsWidgetContentView.setViewState(102)
        }
    }
}
