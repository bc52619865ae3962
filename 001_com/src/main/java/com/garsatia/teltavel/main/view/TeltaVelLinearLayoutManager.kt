/*
 * A vertical, non-reversed LinearLayoutManager. It keeps a running total of scroll distance since
 * the last smoothScrollToPosition and passes that total to the CardSmoothScroller it started. Each
 * smoothScrollToPosition sets the total to 0 and makes a new scroller, keeping it as the pending
 * one. Each scrollVerticallyBy adds dy to the total and writes it into that scroller. Requests to
 * bring a child rectangle on screen are always refused.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.AppLogger
import app.ui.CardSmoothScroller

class TeltaVelLinearLayoutManager(private val context: Context) :
    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

    //当前列表滑动的总的偏移量，用于重置smoothScroller中的offset
    private var scrollOffset = 0

    private var pendingScroller: CardSmoothScroller? = null

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?,
    ): Int {
        // Adds the requested dy before super runs, so any part that is not used up is counted too.
        // Example: scrolls of 30 and 45 after a smooth scroll give 75.
        scrollOffset += dy
        // The last scroller stays pending after it finishes and keeps getting updates until the
        // next smoothScrollToPosition replaces it.
        pendingScroller?.offset = scrollOffset
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int,
    ) {
        //重置列表滑动的总偏移量
        scrollOffset = 0
        val scroller = CardSmoothScroller(context).apply {
            this.recyclerView = recyclerView
            offset = scrollOffset
            targetPosition = position
        }
        pendingScroller = scroller
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayoutManager", "")) {
            AppLogger.debug(
                "TeltaVelLinearLayoutManager",
                "smoothScrollToPosition pos: $position",
                false, "", false, 1, false, null
            )
        }
        startSmoothScroll(scroller)
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean,
    ): Boolean {
        // Returning false means the list never scrolls itself to show a focused or requesting
        // child.
        return false
    }


}
