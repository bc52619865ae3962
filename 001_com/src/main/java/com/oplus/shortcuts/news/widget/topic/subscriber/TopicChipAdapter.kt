/*
 * A RecyclerView adapter that turns a list of topics into chip holders and binds each one with the
 * shared click callback.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.subs.TopicBrief

class TopicChipAdapter(
    private val context: Context,
    private val onChipClickListener: (TopicBrief, Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Code that assigns this directly must call notifyDataSetChanged itself, as updateData does,
     * or the shown chips go stale.
     */
    var topics: List<TopicBrief> = emptyList()

    override fun getItemCount(): Int = topics.size

    fun updateData(list: List<TopicBrief>) {
        // Only the list is copied, so the caller can change its own list later, but the topic
        // objects are still shared.
        topics = list.toList()
        notifyDataSetChanged()
    }

    /**
     * The cast relies on onCreateViewHolder below, which only ever creates ChipViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChipViewHolder).bind(this.topics[position], this.onChipClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val itemView = LayoutInflater.from(this.context).inflate(R.layout.item_subscriber_chip_tab, parent, false)
        return ChipViewHolder(itemView)
    }
}
