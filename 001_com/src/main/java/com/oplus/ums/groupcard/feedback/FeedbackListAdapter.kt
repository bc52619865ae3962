/*
 * Shows each reason as a full-width check box and tracks which rows are ticked by their adapter
 * position. getSelectedItems turns those positions back into reason texts.
 */
package com.oplus.ums.groupcard.feedback

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * The reasons as check boxes; the ticked ones are kept in list order.
 */
class FeedbackListAdapter(private val data: List<BriefResult>) :
    RecyclerView.Adapter<FeedbackListAdapter.Holder>() {

    /**
     * A sorted set, so getSelectedItems returns texts in list order whatever order they were
     * ticked in, and a row ticked twice counts once.
     */
    private val selected = sortedSetOf<Int>()

    class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(CheckBox(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The listener is dropped before isChecked is set, so the state a recycled holder copies
        // from selected does not fire its previous listener and change another row's entry.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = data[position].text
        holder.checkBox.isChecked = position in selected
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            val index = holder.bindingAdapterPosition
            if (checked) selected.add(index) else selected.remove(index)
        }
    }

    override fun getItemCount(): Int = data.size

    fun getSelectedItems(): List<String> = selected.map { data[it].text }
}
