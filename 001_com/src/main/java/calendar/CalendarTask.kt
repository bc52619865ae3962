package calendar

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate

/**
 * A to-do of the calendar card. finishDate and finishEnd are date strings of the task provider;
 * finishBegin and finishTime are epoch milliseconds.
 */
class CalendarTask(
    var isExpired: Boolean = false,
    var finishTime: Long? = null,
    var finishDate: String? = null,
    var finishBegin: Long = 0L,
    var finishEnd: String? = null
) : CalendarEvent() {
    override fun getBriefTemplate(): CalendarBriefTemplate = CalendarBriefTemplate.TOP_TASK
}
