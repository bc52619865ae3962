package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.BizViewData

// Orders views by priority, highest first
class DescendingViewComparator : Comparator<BizViewData> {
    override fun compare(o1: BizViewData, o2: BizViewData): Int {
        // Arguments are swapped so a higher priority sorts before a lower one.
        return compareValues(o2.priority, o1.priority)
    }
}
