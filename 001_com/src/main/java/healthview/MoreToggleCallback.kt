package healthview

/**
 * Switches the adapter between six content rows and all of them, and notifies only the rows past
 * the sixth.
 */
class MoreToggleCallback(
    private val healthAdapter: HealthAdapter,
    private val expand: Boolean,
    private val headerOffset: Int
) : () -> Unit {
    override fun invoke() {
        val oldVisibleCount = healthAdapter.visibleCount
        healthAdapter.expanded = expand
        // The collapsed cap of six matches the adapter's initial value.
        val newVisibleCount = if (expand) healthAdapter.items.size else minOf(healthAdapter.items.size, 6)
        healthAdapter.visibleCount = newVisibleCount
        val startPosition = headerOffset
        if (expand) {
            val insertedCount = newVisibleCount - oldVisibleCount
            if (insertedCount > 0) {
                // For example, 10 items with a header (offset 1) give old 6 and new 10, so 4 rows
                // are inserted at position 7.
                healthAdapter.notifyItemRangeInserted(startPosition + 6, insertedCount)
            }
        } else {
            val removedCount = oldVisibleCount - newVisibleCount
            if (removedCount > 0) {
                healthAdapter.notifyItemRangeRemoved(startPosition + 6, removedCount)
            }
        }
    }
}
