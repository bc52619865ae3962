/*
 * Routes a click by the position value: 0 calls the playButtonListener of a NewsWidgetContentView
 * held as target, and any other value builds an intent for today's date and hands it to the item
 * listener of a calendar view holder.
 */
package com.oplus.shortcuts.news.widget.board

import android.content.Intent
import android.view.View
import com.garsatia.teltavel.calendarui.adapter.BaseCalendarAdapter
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * target is cast on every click, so position 0 needs a NewsWidgetContentView and any other
 * position needs a BaseCalendarAdapter.CalendarViewHolder, or onClick throws ClassCastException.
 */
class CalendarClickListener(view: Any, position: Int) : View.OnClickListener {
    val action: Int = position
    val target = view

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                (target as NewsWidgetContentView).playButtonListener?.invoke()
            }

            else -> {
                with(target as BaseCalendarAdapter.CalendarViewHolder) {
                    val listener = this.itemListener
                    // If no item listener is set, the click does nothing.
                    if (listener != null) {
                        val context = itemView.context
                        val intent =
                            Intent("oplus.intent.calendar.ALL_IN_ONE_VIEW").apply {
                                putExtra("launch_from", context.packageName)
                                // LocalDate.now() reads the system default clock and zone on each
                                // click, giving zero-padded year, month and day separated by
                                // slashes.
                                putExtra("date",
                                    LocalDate.now()
                                        .format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
                                )
                            }
                        listener.launchIntent(intent)
                    }
                }
            }
        }
    }
}
