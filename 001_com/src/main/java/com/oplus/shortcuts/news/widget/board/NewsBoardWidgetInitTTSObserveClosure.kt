package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.CoroutineScope

/** Follows the play model's states for as long as the widget lives. */
internal class NewsBoardWidgetInitTTSObserveClosure(
    private val widget: NewsBoardWidget
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val playModel = widget.playModel ?: return
        playModel.playStateFlow.collect { NewsBoardWidget.handlePlayState(widget, it) }
    }
}
