/*
 * Toggles the chip's selected state on click, then passes the topic and the new state to the
 * callback supplied by the adapter.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.view.View
import com.oplus.shortcuts.news.subs.TopicBrief

class ChipClickListener(private val holder: ChipViewHolder,
                        private val onChipClickListener: (TopicBrief, Boolean) -> Unit,
                        private val brief: TopicBrief) : View.OnClickListener {

    override fun onClick(v: View?) {
        val chip = this.holder.chip
        // Toggling first means the callback gets the state after the click, so an unselected chip
        // reports true.
        chip.setSelectedState(!chip.selected)
        this.onChipClickListener(this.brief, this.holder.chip.selected)
    }
}
