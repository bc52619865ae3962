/*
 * Works like the content listener: sends the first item's taskId, or null, to the list callback.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class TaskClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.listClickListener?.invoke(contentView.items?.firstOrNull()?.taskId)

    }
}
