package com.oplus.shortcuts.news.widget.board

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

// Linear layout manager with scrolling disabled in both directions.
internal class NewsWidgetContentViewClosure(context: Context) : LinearLayoutManager(context) {
    /**
     * Returning false for both directions keeps the list from scrolling.
     */
    override fun canScrollVertically(): Boolean = false
    override fun canScrollHorizontally(): Boolean = false
}
