package calendar

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate

/**
 * One item of the calendar card: a calendar event ([CalendarProviderEvent]), a to-do ([CalendarTask])
 * or a course ([CalendarCourse]). Times are epoch milliseconds.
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
    var isDoing: Boolean = false,
    var endTime: Long = 0L,
    var isFinished: Boolean = false,
    var updateTime: Long? = null,
    var isSuggest: Boolean = false
) {
    /** Whether the item was added from a suggestion of the calendar. */
    fun isSuggested(): Boolean = isSuggest

    /** The brief template of the item's kind. */
    open fun getBriefTemplate(): CalendarBriefTemplate = CalendarBriefTemplate.TOP_EVENT

    /** Events and to-dos number their ids apart, so the kind is part of the key. */
    fun uniqueId(): String = "${javaClass.simpleName}_$id"
}
