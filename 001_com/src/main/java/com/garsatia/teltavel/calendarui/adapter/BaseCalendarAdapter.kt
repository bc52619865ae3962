/*
 * A RecyclerView adapter base that holds an optional CalendarItemListener, plus a view holder base
 * that receives a listener when it is constructed; each holder keeps its own reference to it.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import calendarapi.CalendarItemListener

abstract class BaseCalendarAdapter<VH : BaseCalendarAdapter.CalendarViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * 日历事件监听器，用于响应用户的交互行为。
     */
    var itemListener: CalendarItemListener? = null

    abstract class CalendarViewHolder(itemView: View, val itemListener: CalendarItemListener?) :
        RecyclerView.ViewHolder(itemView)
}
