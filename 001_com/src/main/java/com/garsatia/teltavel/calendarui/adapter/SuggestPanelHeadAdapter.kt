/*
 * Shows one header row whose title is a string resource filled with the task count, and sends
 * title clicks to the item listener's onHeadClick. The row exists only while count is nonzero.
 * Setting count does not refresh the list by itself, so the owner must call a notify method after
 * changing it.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oplus.pantanal.ums.R
import calendarapi.CalendarItemListener
import app.log.AppLogger

class SuggestPanelHeadAdapter : BaseCalendarAdapter<BaseCalendarAdapter.CalendarViewHolder>() {

    /**
     * 任务数
     */
    var count: Int = 0
        set(value) {
            field = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCalendarAdapter.CalendarViewHolder {
        AppLogger.d("SuggestPanelHeadAdapter", "onCreateViewHolder viewType: $viewType")
        if (viewType == 11) {
            return HeadViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.suggest_panel_head,
                    parent, false
                ), itemListener
            )
        }
        return HeadViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.suggest_panel_head,
                parent, false
            ), itemListener
        )
    }

    override fun onBindViewHolder(holder: BaseCalendarAdapter.CalendarViewHolder, position: Int) {
        when (holder) {
            is HeadViewHolder -> {
                // The count is formatted into the title on every bind, so the title shows whatever
                // count held when the adapter was last notified.
                val title = holder.itemView.context.getString(
                    R.string.suggest_panel_head_title, count
                )
                holder.titleView.text = title
                holder.titleView.setOnClickListener {
                    holder.itemListener?.onHeadClick(it)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A count of zero gives no rows, which hides the header. Any other count, for example 3,
        // gives exactly one row.
        return if (count == 0) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        // The head is the only item type of this adapter
        return 11
    }

    class HeadViewHolder(itemView: View, itemListener: CalendarItemListener?) :
        BaseCalendarAdapter.CalendarViewHolder(itemView, itemListener) {
        /**
         * The non-null assertion throws if the inflated layout has no suggest_panel_head view.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.suggest_panel_head)!!


        companion object {
            const val VIEW_TYPE = 0
        }
    }
}
