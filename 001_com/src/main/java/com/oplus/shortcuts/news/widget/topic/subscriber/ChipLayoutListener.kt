/*
 * After each global layout, reapplies the text gradient of a selected chip, but only once its text
 * view has been measured.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.view.ViewTreeObserver

class ChipLayoutListener(private val chip: AiNewsCustomSelectedChip) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A width of zero means the text is not laid out yet, so the gradient is skipped.
        if (this.chip.selected && this.chip.textView.width > 0) {
            this.chip.updateTextGradient()
        }
    }
}
