package usage.duration.day

import androidx.recyclerview.widget.s_2

import app.traffic.UsageDurationBean

/**
 * DiffUtil 回调，用于优化 RecyclerView 数据变化
 */
internal class AppDiffCallback(
    val adapter: UsageDayAppListAdapter,
    val newItems: List<UsageDurationBean>,
) : s_2.b_2() {
    /**
     * adapter.items is read as the old list, so diffing must run before items is replaced.
     */
    override fun d(): Int = newItems.size

    override fun e(): Int = adapter.items.size

    /**
     * Content compares whole beans; identity compares pkgName only.
     */
    override fun a(oldPos: Int, newPos: Int): Boolean = adapter.items[oldPos] == newItems[newPos]

    override fun b(oldPos: Int, newPos: Int): Boolean = adapter.items[oldPos].pkgName == newItems[newPos].pkgName
}
