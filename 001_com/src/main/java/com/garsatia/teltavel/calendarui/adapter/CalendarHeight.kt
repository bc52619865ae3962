package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.log.AppLogger
import calendar.CalendarEvent

/**
 * The height that the calendar card's list takes with its new rows: the list measured at its parent's
 * width with its rows laid out. A list whose height wasn't pinned keeps it ([fixedHeight], so nothing
 * animates), as does an empty list of rows to show.
 */
internal fun calculateDynamicHeight(
    previousShowMore: Boolean,
    newShowMore: Boolean,
    parent: ViewGroup?,
    shouldFixHeight: Boolean,
    proxy: CalendarViewProxy,
    newData: List<CalendarEvent>,
    newExpanded: Boolean,
    previousExpanded: Boolean,
    displayData: List<CalendarEvent>,
    fixedHeight: Int
): Int {
    if (!shouldFixHeight || displayData.isEmpty()) return fixedHeight
    val list = proxy.recyclerView
    val width = parent?.width?.takeIf { it > 0 } ?: list.width
    list.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val height = list.measuredHeight
    if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, "CalendarViewProxy")) {
        AppLogger.logDebug(
            "CalendarViewProxy",
            "calculateDynamicHeight: rows ${displayData.size} of ${newData.size}, more $previousShowMore -> $newShowMore, " +
                "expanded $previousExpanded -> $newExpanded, height $fixedHeight -> $height"
        )
    }
    return height
}
