/*
 * A LinearLayoutManager whose canScrollVertically always returns true, whatever orientation it was
 * given.
 */
package com.garsatia.teltavel.calendarui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CalendarViewClientInitCalendarViewClosure(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return true
    }

}
