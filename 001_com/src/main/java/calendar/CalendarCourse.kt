package calendar

/**
 * A to-do of the calendar card. finishDate and finishEnd are date strings of the task provider;
 * finishBegin and finishTime are epoch milliseconds.
 */
class CalendarCourse(
    var isExpired: Boolean = false,
    var finishTime: Long? = null,
    var finishDate: String? = null,
    var finishBegin: Long = 0L,
    var finishEnd: String? = null
) : CalendarEvent()
