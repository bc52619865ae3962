/*
 * Feeds the view model's play-list flow, including null values, to the caller's block until
 * cancelled.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.player.data.PlayList
import kotlinx.coroutines.CoroutineScope

internal class NewsWidgetViewModelCollectPlayListClosure(
    private val model: NewsWidgetViewModel,
    private val block: suspend (PlayList?) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.playListFlow.value.collect(block)
    }
}
