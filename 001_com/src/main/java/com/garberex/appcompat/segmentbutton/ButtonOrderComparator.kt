package com.garberex.appcompat.segmentbutton

/**
 * Orders segment items by their order value.
 */
class ButtonOrderComparator : Comparator<COUISegmentButtonLayout.SegmentItem> {
    /**
     * Equal orders compare as 0, so their relative position depends on the sort's stability.
     */
    override fun compare(item1: COUISegmentButtonLayout.SegmentItem, item2: COUISegmentButtonLayout.SegmentItem): Int {
        return item1.order.compareTo(item2.order)
    }
}
