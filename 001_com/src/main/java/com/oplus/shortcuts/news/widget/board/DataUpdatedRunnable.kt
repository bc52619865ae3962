package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.entity.ContentItem

/**
 * Posted after the board's rows are set: once they are laid out, the rows now on screen start
 * their impression timing.
 */
internal class DataUpdatedRunnable(
    private val contentView: NewsWidgetContentView,
    private val items: List<ContentItem>?
) : Runnable {
    override fun run() {
        Logger3.i("NewsWidgetContentView", "data updated: ${items?.size}")
        contentView.checkImpressions("Data updated")
    }
}
