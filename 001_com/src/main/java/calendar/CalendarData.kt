package calendar

/**
 * The calendar data of the brief: today's and tomorrow's items (events, to-dos and courses, in
 * start order) and the calendar's suggested events. extraEvents are suggestions already taken into
 * the calendar.
 */
data class CalendarData(
    val todayEvents: List<CalendarEvent>? = null,
    val tomorrowEvents: List<CalendarEvent>? = null,
    val suggestEvents: List<SuggestEventEntity>? = null,
    val extraEvents: List<SuggestEventEntity>? = null
) {
    val events: List<CalendarEvent>? get() = todayEvents
    val eventBeans: List<CalendarEvent>? get() = todayEvents
    val items: List<CalendarEvent>? get() = todayEvents

    /** Today's to-dos. */
    val tasks: List<CalendarTask>? get() = todayEvents?.filterIsInstance<CalendarTask>()
    val todos: List<CalendarTask>? get() = tasks
    val todayTasks: List<CalendarTask>? get() = tasks

    /** Today's courses. */
    val courses: List<CalendarCourse>? get() = todayEvents?.filterIsInstance<CalendarCourse>()
    val todayCourses: List<CalendarCourse>? get() = courses
}
