package com.garsatia.teltavel.datamanager.bizprocessor.calendar

/** Told by [CalendarDataManager] when one of the today items the brief shows starts or ends. */
interface CalendarChangeListener {
    fun execute()
}
