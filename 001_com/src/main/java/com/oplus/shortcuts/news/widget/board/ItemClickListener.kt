/*
 * Forwards a click to the list callback with the first item's taskId, unless the loading layout is
 * showing.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View
import com.oplus.shortcuts.common.log.Logger3

class ItemClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only VISIBLE blocks the click, so an INVISIBLE or GONE loading layout lets it through; a
        // null or empty items list passes null.
        if (contentView.loadingLayout.visibility == View.VISIBLE) {
            Logger3.d(
                "NewsWidgetContentView",
                "loadingView is visible, not invoke listClickListener"
            )
        } else {
            contentView.listClickListener?.invoke(contentView.items?.firstOrNull()?.taskId)
        }
    }
}
