/*
 * One-shot layout listener that sets the RecyclerView's height to its laid-out children's heights
 * plus a fixed spacing for each adapter item.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

internal class RecyclerHeightListener(private val recyclerView: RecyclerView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener removes itself first, so it runs only once, even though the height change
        // below causes another layout pass.
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val rv = recyclerView
        var totalHeight = 0
        for (i in 0 until rv.childCount) {
            totalHeight += rv.getChildAt(i).height
        }
        // 20 extra pixels per item for the spacing between rows
        val itemCount = rv.adapter?.itemCount ?: 0
        // For example, three children 100 px tall with three items give 300 + 60 = 360 px. A
        // missing adapter adds nothing.
        totalHeight += itemCount * 20

        rv.layoutParams.height = totalHeight
        // Assigning the layout params back makes the view request a new layout with the new
        // height.
        rv.layoutParams = rv.layoutParams
    }
}
