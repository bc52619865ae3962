package cardcombine

import com.garsatia.teltavel.foundation.model.BizViewData

/** Orders a brief item's views by their render priority, highest first (as the converter orders them). */
class ViewPriorityComparator : Comparator<BizViewData> {
    override fun compare(a: BizViewData, b: BizViewData): Int = b.priority.compareTo(a.priority)
}
