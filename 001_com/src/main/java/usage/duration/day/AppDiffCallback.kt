/*
 * Lets DiffUtil compare the adapter's current items with a new list. Rows count as the same item
 * when pkgName matches, and as unchanged only when the beans are equal. A new duration for the
 * same package is therefore reported as a content change.
 */
package usage.duration.day

import androidx.recyclerview.widget.DiffUtil

import app.traffic.UsageDurationBean

/**
 * DiffUtil 回调，用于优化 RecyclerView 数据变化
 */
internal class AppDiffCallback(
    val adapter: UsageDayAppListAdapter,
    val newItems: List<UsageDurationBean>,
) : DiffUtil.Callback() {
    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = adapter.items.size

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean = adapter.items[oldPos] == newItems[newPos]

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean = adapter.items[oldPos].pkgName == newItems[newPos].pkgName
}
