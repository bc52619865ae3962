package com.garsatia.teltavel.usageduration

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Custom LayoutManager that disables vertical scrolling
 */
class UsageDurationDayViewClientClosure2x1(context: Context) : 
    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
    
    /**
     * Returning false keeps a RecyclerView using this manager from scrolling vertically, so every
     * item must fit the space it is given.
     */
    override fun canScrollVertically(): Boolean {
        // Disable vertical scrolling
        return false
    }
}
