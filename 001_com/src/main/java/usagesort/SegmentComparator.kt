package usagesort

import usagemodel.TimeSlotSegment

/** Orders an hour's slots for stacking from the axis up: the longest first, at the bottom of the bar. */
class SegmentComparator : Comparator<TimeSlotSegment> {
    override fun compare(a: TimeSlotSegment, b: TimeSlotSegment): Int = b.duration.compareTo(a.duration)
}
