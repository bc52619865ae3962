package usagemodel

/** One stacked slot of an hour's bar: its usage time in milliseconds and the colour it is drawn in. */
data class TimeSlotSegment(
    val duration: Long,
    val color: Int
)
