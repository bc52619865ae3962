package com.oplus.shortcuts.news.widget.board

import androidx.recyclerview.widget.DiffUtil
import com.oplus.shortcuts.news.entity.ContentItem

/**
 * Diff of the board's news rows: a row is the same topic by topicId; a row whose only change is
 * its playing flag is rebound with the adapter's playing-state payload.
 */
internal class ContentDiffCallback(
    private val oldItems: List<ContentItem>,
    private val newItems: List<ContentItem>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].topicId == newItems[newItemPosition].topicId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        return if (oldItem.copy(isPlaying = newItem.isPlaying) == newItem) "payload_playing_state" else null
    }
}
