/*
 * Moves the playing flag to one news item: it stores a copied list in which only the item at index
 * is playing, then notifies the old and new rows with a payload so the adapter can rebind just
 * their playing state.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3

internal class NewsWidgetContentViewSetPlayClosure(private val index: Int, private val newsWidgetContentView: NewsWidgetContentView) : () -> Unit {
    override fun invoke() {
        Logger3.log("NewsWidgetContentView", "setPlay: $index ${newsWidgetContentView.items?.size}")
        val currentList = newsWidgetContentView.items ?: return
        val oldPlayingIndex = currentList.indexOfFirst { it.isPlaying }
        // This also returns early when index is -1 and no item is playing, so no copy or notify
        // happens.
        if (oldPlayingIndex == index) {
            return
        }

        val newListForUi = currentList.mapIndexed { i, item -> item.copy(isPlaying = i == index) }
        newsWidgetContentView.items = newListForUi
        val adapter = newsWidgetContentView.adapter
        val payload = "payload_playing_state"
        if (oldPlayingIndex >= 0) {
            adapter.notifyItemChanged(oldPlayingIndex, payload)
        }

        // An out-of-range index still clears every item's flag; in that case only the previously
        // playing row is refreshed.
        if (index >= 0 && index < newListForUi.size) {
            adapter.notifyItemChanged(index, payload)
        }
    }
}
