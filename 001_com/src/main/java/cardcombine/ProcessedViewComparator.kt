package cardcombine

import app.card.combine.ProcessedViewItem

/** Orders a brief row's combined cards by their priority, highest first. */
class ProcessedViewComparator : Comparator<ProcessedViewItem> {
    override fun compare(a: ProcessedViewItem, b: ProcessedViewItem): Int = b.sortPriority.compareTo(a.sortPriority)
}
