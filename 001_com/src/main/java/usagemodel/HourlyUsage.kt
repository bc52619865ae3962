package usagemodel

/** One hour's bar of the day usage chart: its hour of the day (0-23) and the slots stacked in it. */
data class HourlyUsage(
    val hour: Int,
    val segments: List<TimeSlotSegment>
)
