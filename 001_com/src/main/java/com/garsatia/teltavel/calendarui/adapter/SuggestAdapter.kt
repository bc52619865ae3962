/*
 * Shows suggested events and tasks in a RecyclerView, one row per SuggestEventEntity in items.
 * getItemViewType picks the task or event layout from isSuggestTask, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder fills in the category title, a time text built
 * from dtStart and dtEnd, and a click listener that creates an insert-event intent. Each holder
 * subclass wraps the time text in its own event or task label through formatSubtitle.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.log.AppLogger
import calendar.SuggestEventEntity
import calendarapi.CalendarItemListener
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.calendarui.utils.formatDate
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * A simple recycler view adapter to show a list of suggest events or tasks
 */
class SuggestAdapter : BaseCalendarAdapter<BaseCalendarAdapter.CalendarViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter here, so the caller must trigger a refresh.
     * Positions in getItemViewType and onBindViewHolder index into this list.
     */
    var items: List<SuggestEventEntity> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        when (holder) {
            is SuggestViewHolder -> {
                val item = items[position]
                with(holder) {
                    // The listener is set on every bind because holders are recycled. It captures
                    // this position's item, so a tap never uses data from an earlier row.
                    itemView.setOnClickListener(InsertSuggestClickListener(holder, item))
                    titleView.text = item.category
                    val timeText = StringBuilder().apply {
                        // 格式化开始时间
                        item.dtStart?.toLong()?.let { startTimeMillis ->
                            if (startTimeMillis > 0) {
                                // 判断是今天还是明天
                                val startDate = Instant.ofEpochMilli(startTimeMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                                // Today is taken in the system default zone, the same zone used to
                                // turn the start millis into startDate, so both dates follow the
                                // device's calendar day.
                                val today = LocalDate.now()
                                val tomorrow = today.plusDays(1)

                                // Example: with today on the 10th, a start on the 10th at 09:30
                                // gives the today label, a space and "09:30". A start on the 11th
                                // uses the tomorrow label, and any other day falls to the dated
                                // formats.
                                when {
                                    startDate.isEqual(today) -> {
                                        append(itemView.context.getString(R.string.today_title))
                                        append(" ")
                                        append(formatDate(startTimeMillis, "HH:mm"))
                                    }

                                    startDate.isEqual(tomorrow) -> {
                                        append(itemView.context.getString(R.string.tomorrow_title))
                                        append(" ")
                                        append(formatDate(startTimeMillis, "HH:mm"))
                                    }

                                    else -> {
                                        // 其他日期使用原有格式
                                        val startYear = startDate.year
                                        val currentYear = LocalDate.now().year
                                        // Dates in the current year use a pattern without the
                                        // year; dates in any other year, past or future, include
                                        // it.
                                        if (startYear == currentYear) {
                                            append(formatDate(startTimeMillis, "MM\u6708dd\u65e5 HH:mm"))
                                        } else {
                                            append(formatDate(startTimeMillis, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"))
                                        }
                                    }
                                }
                            }
                        }

                        // 格式化结束时间
                        item.dtEnd?.toLong()?.let { endTimeMillis ->
                            if (endTimeMillis > 0 && endTimeMillis != item.dtStart?.toLong()) {
                                // The end part is added only when dtEnd is positive and differs
                                // from dtStart, and it always shows the time only. A start at
                                // 09:30 and an end at 10:15 give "... 09:30 - 10:15".
                                append(" - ")
                                append(formatDate(endTimeMillis, "HH:mm"))
                            }
                        }
                    }.toString()
                    // timeText is empty when dtStart and dtEnd are both missing or not positive,
                    // and then formatSubtitle returns the bare event or task label.
                    val subTitleText = formatSubtitle(timeText)
                    if (AppLogger.logcatPrinter.shouldPrint(Log.INFO, TAG, "")) {
                        AppLogger.info(TAG, "getSuggestSubTitle $subTitleText", false, "", false, 1, false, null)
                    }
                    timeView.text = subTitleText
                }
            }

            else -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(TAG, "onBindViewHolder: unknown holder", false, "", false, 1, false, null)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only isSuggestTask decides the view type, so the value returned here must match a branch
        // in onCreateViewHolder.
        return if (items[position].isSuggestTask) {
            VIEW_TYPE_TASK
        } else {
            VIEW_TYPE_EVENT
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CalendarViewHolder {
        return when (viewType) {
            VIEW_TYPE_EVENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_suggest_event, parent, false)
                EventViewHolder(view, itemListener)
            }

            VIEW_TYPE_TASK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_suggest_task, parent, false)
                TaskViewHolder(view, itemListener)
            }

            else -> {
                // Any other view type falls back to the event layout and holder, so the row still
                // binds instead of failing.
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "onCreateViewHolder: unknown viewType = $viewType",
                        false, "", false, 1, false, null
                    )
                }
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_suggest_event, parent, false)
                EventViewHolder(view, itemListener)
            }
        }
    }

    abstract class SuggestViewHolder(val itemView: View, client: CalendarItemListener?) : CalendarViewHolder(itemView, client) {
        /**
         * The !! makes construction fail if the inflated layout lacks suggest_name, so
         * item_suggest_event and item_suggest_task must both contain these two ids.
         */
        val titleView = itemView.findViewById<TextView>(R.id.suggest_name)!!
        val timeView = itemView.findViewById<TextView>(R.id.suggest_time)!!

        /**
         * 子类重写，返回带前缀的副标题（会议/待办标签）。
         */
        abstract fun formatSubtitle(time: String): String
    }

    class EventViewHolder(itemView: View, client: CalendarItemListener?) : SuggestViewHolder(itemView, client) {
        override fun formatSubtitle(time: String): String {
            return if (time.isEmpty()) {
                itemView.context.getString(R.string.calender_type_event)
            } else {
                itemView.context.getString(R.string.calender_type_event_append, time)
            }
        }
    }

    class TaskViewHolder(itemView: View, client: CalendarItemListener?) : SuggestViewHolder(itemView, client) {
        override fun formatSubtitle(time: String): String {
            return if (time.isEmpty()) {
                itemView.context.getString(R.string.calender_type_task)
            } else {
                itemView.context.getString(R.string.calender_type_task_append, time)
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_EVENT = 2
        private const val VIEW_TYPE_TASK = 3
        private const val TAG = "SuggestAdapter"
    }



}
