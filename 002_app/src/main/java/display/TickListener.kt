package display

/**
 * A view that shows clock data from [ClockDataManager]. It is told when the data of a kind changed
 * ([onClockDataChanged]) and, for a running chronometer, on each second ([onChronometerTick]);
 * [uniqueIdentifier] tells two listeners apart in the chronometer keys.
 */
interface TickListener {
    val uniqueIdentifier: String

    fun onClockDataChanged(event: TimeEvent)

    fun onChronometerTick()
}
