package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.entity.ContentItem

/** Shows each news list that the board's view model collects. */
internal class NewsBoardWidgetInitNewsViewModelClosure1x2(
    private val widget: NewsBoardWidget
) : suspend (List<ContentItem>) -> Unit {
    override suspend fun invoke(items: List<ContentItem>) {
        Logger3.info("NewsBoardWidget", "collect news data: ${items.size}")
        widget.contentView?.setData(items)
    }
}
