package display

/** What a clock listener is told about: a countdown to a date-time, or an alarm shown at a minute. */
enum class TimeEvent {
    CountDown,
    Alarm,
}
