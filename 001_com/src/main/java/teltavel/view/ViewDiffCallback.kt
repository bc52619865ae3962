/*
 * Diffs lists of View objects for BaseContentAdapter. Items are the same when their view ids match
 * and their contents when they are equal; no payload is ever given, so any changed view gets a
 * full rebind.
 */
package teltavel.view

import android.view.View
import androidx.recyclerview.widget.DiffUtil

class ViewDiffCallback : DiffUtil.ItemCallback<View>() {
    override fun areContentsTheSame(
        oldItem: View,
        newItem: View,
    ): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(
        oldItem: View,
        newItem: View,
    ): Boolean {
        return oldItem.id == newItem.id
    }

    override fun getChangePayload(oldItem: View, newItem: View): Any? {
        return null
    }
}
