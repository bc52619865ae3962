/*
 * Holds one chip of the topic list and fills it from a topic: a shortened title, the selection
 * taken from the subscribe count, a click listener and an adaptive text size.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.shortcuts.news.subs.TopicBrief
import com.oplus.shortcuts.news.utils.TextSizeUtils
import garsatia.decision.R

class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The !! makes construction fail at once if the item layout has no view with this id.
     */
    val chip: AiNewsCustomSelectedChip = view.findViewById<AiNewsCustomSelectedChip>(R.id.chip)!!

    fun bind(item: TopicBrief, onChipClickListener: (TopicBrief, Boolean) -> Unit) {
        val title = item.title
        // Titles longer than 8 characters are cut to their first 7
        val text = if (title != null && title.length > 8) {
            // For example, a 10-character title shows its first 7 characters, while a title of
            // exactly 8 stays whole.
            item.title?.substring(0, 7) + ""
        } else {
            item.title
        }
        chip.setText(text)
        // Any positive subscribe count shows the chip selected, and zero or below shows it
        // unselected.
        chip.isSelected = item.subscribe > 0
        // A new listener is set on each bind, so a recycled holder reports the topic it now shows.
        chip.setOnClickListener(ChipClickListener(this, onChipClickListener, item))
        TextSizeUtils.setAdaptiveTextSize(chip, chip.textView, 16f)
    }
}
