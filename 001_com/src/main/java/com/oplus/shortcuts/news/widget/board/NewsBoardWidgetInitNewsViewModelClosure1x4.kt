package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3

/** Shows each view state that the board's view model collects. */
internal class NewsBoardWidgetInitNewsViewModelClosure1x4(
    private val widget: NewsBoardWidget
) : suspend (Int) -> Unit {
    override suspend fun invoke(state: Int) {
        Logger3.info("NewsBoardWidget", "collect view state: $state")
        widget.contentView?.setViewState(state)
    }
}
