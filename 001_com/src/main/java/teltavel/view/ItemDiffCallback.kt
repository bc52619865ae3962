/*
 * Matches TeltaVelItem lists for DiffUtil, judging identity by equals and contents by the content
 * string.
 */
package teltavel.view

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback : DiffUtil.ItemCallback<TeltaVelItem>() {

    override fun areItemsTheSame(oldItem: TeltaVelItem, newItem: TeltaVelItem): Boolean {
        // Identity is equals, so a data-class item with any changed field counts as a different
        // item. DiffUtil then removes and reinserts it rather than updating it.
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: TeltaVelItem,
        newItem: TeltaVelItem
    ): Boolean {
        return if (oldItem is TeltaVelItem.SummaryItem && newItem is TeltaVelItem.SummaryItem) {
            true
        } else {
            oldItem.content == newItem.content
        }

    }

    override fun getChangePayload(oldItem: TeltaVelItem, newItem: TeltaVelItem): Any? {
        return if (oldItem is TeltaVelItem.SummaryItem && newItem is TeltaVelItem.SummaryItem) {
            SceneSupportListener
        } else {
            null
        }
    }
}
