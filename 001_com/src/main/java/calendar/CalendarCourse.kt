package calendar

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate

/** A course of the timetable, taught by teacher in room between beginTime and endTime. */
class CalendarCourse(
    var teacher: String? = null,
    var room: String? = null
) : CalendarEvent() {
    override fun getBriefTemplate(): CalendarBriefTemplate = CalendarBriefTemplate.TOP_COURSE
}
