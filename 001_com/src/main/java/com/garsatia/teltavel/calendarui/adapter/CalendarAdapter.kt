package com.garsatia.teltavel.calendarui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import calendar.CalendarEvent
import calendarapi.CalendarItemListener
import com.garsatia.teltavel.calendarui.utils.formatDate
import com.garsatia.teltavel.calendarui.utils.formatDateRange
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.widget.board.CalendarClickListener

/**
 * The calendar card's events of one day: each row shows an event's title and its time (all day, or its
 * start and end); a tap opens the calendar's view of the day through the card's listener.
 */
class CalendarAdapter : BaseCalendarAdapter<CalendarAdapter.EventViewHolder>() {

    /** The shown events; the card's proxy changes it and tells the adapter. */
    val items = mutableListOf<CalendarEvent>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_event, parent, false),
            itemListener
        )

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = items[position]
        holder.titleView.text = event.title
        holder.timeView.text = if (event.isAllDay) {
            holder.itemView.context.getString(R.string.calendar_all_day)
        } else {
            formatDateRange(formatDate(event.startTime, "HH:mm"), formatDate(event.endTime, "HH:mm"))
        }
        holder.itemView.setOnClickListener(CalendarClickListener(holder, 1))
    }

    class EventViewHolder(itemView: View, itemListener: CalendarItemListener?) : CalendarViewHolder(itemView, itemListener) {
        val titleView = itemView.findViewById<TextView>(R.id.calendar_event_title)!!
        val timeView = itemView.findViewById<TextView>(R.id.calendar_event_time)!!
    }
}
