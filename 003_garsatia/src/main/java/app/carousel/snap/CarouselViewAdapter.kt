package app.carousel.snap

import androidx.recyclerview.widget.RecyclerView
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * Adapter used by carousel views to manage item list and selection.
 * Tracks both main and extra item sets.
 */
abstract class CarouselViewAdapter
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "CarouselViewAdapter"
    }

    @JvmField
    protected val items = mutableListOf<CardStackItem>()
    @JvmField
    protected val extraItems = mutableListOf<CardStackItem>()
    private var selectedIndex = 0 // default to first item

    /**
     * Returns next index in circular fashion.
     */
    fun getNextIndex(currentIndex: Int): Int {
        return when {
            // An empty list returns -1, never a valid index.
            itemCount == 0 -> -1
            // The last index, or anything past it, wraps to 0; e.g. with 5 items 4 gives 0.
            currentIndex >= itemCount - 1 -> 0
            else -> currentIndex + 1
        }
    }

    /**
     * Replaces the main item list and selection.
     */
    open fun setItems(items: List<CardStackItem>, selected: Int) {
        this.items.clear()
        this.items.addAll(items)
        // The selection is not checked against the new list size; getSelectedItem returns null
        // when it is out of range.
        setSelectedIndex(selected)
    }

    /**
     * Replaces the extra item list.
     */
    open fun setExtraItems(items: List<CardStackItem>) {
        this.extraItems.clear()
        this.extraItems.addAll(items)
    }

    /**
     * Sets the selected item index.
     */
    fun setSelectedIndex(index: Int) {
        if (selectedIndex != index) {
            this.selectedIndex = index
        }
    }

    /**
     * Returns total number of main items.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns currently selected item.
     */
    fun getSelectedItem(): CardStackItem? {
        return getItem(getSelectedIndex())
    }

    /**
     * Returns current selected index.
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Returns item at given position or null if invalid.
     */
    fun getItem(position: Int): CardStackItem? {
        // Out-of-range positions are logged and give null instead of throwing.
        if (position < 0 || position >= getItemCount()) {
            GCPLog.error(TAG, "getItem position $position out of bounds for size $itemCount")
            return null
        }
        return items[position]
    }

    /**
     * Returns the current items list.
     */
    fun getItems(): List<CardStackItem> {
        // This is the backing list itself, so later setItems calls change what callers already
        // hold.
        return items
    }

    /**
     * Returns the current extra items list.
     */
    fun getExtraItems(): List<CardStackItem> {
        return extraItems
    }
}
