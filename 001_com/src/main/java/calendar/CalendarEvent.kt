package calendar

/**
 * One item of the calendar card: a calendar event, or a to-do ([CalendarCourse]). Times are epoch
 * milliseconds.
 */
open class CalendarEvent(
    var id: Long = 0L,
    var title: String? = null,
    var description: String? = null,
    var begin: Long? = null,
    var end: Long? = null,
    var startTime: Long = 0L,
    var beginTime: Long? = null,
    var color: Int = 0,
    var bgColor: Int = 0,
    var isAllDay: Boolean = false,
    var isDoing: Boolean = false
) {
    /** Events and to-dos number their ids apart, so the kind is part of the key. */
    fun uniqueId(): String = "${javaClass.simpleName}_$id"
}
