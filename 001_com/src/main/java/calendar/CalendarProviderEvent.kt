package calendar

/**
 * A calendar event of the calendar provider. eventType is the event's kind (7, 8 and 9 are
 * special days: birthdays, anniversaries, holidays); eventUpdateTime is when it last changed.
 */
class CalendarProviderEvent(
    var eventType: Int = 0,
    var eventUpdateTime: Long = 0L
) : CalendarEvent()
