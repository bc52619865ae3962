/*
 * Forwards a tap on a topic's play control to the item view's play callback, passing this
 * listener's fixed index.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.view.View

/**
 * Topic播放的点击事件处理Listener
 */
class NewsTopicPlayClickListener(
    private val index: Int,
    private val itemView: NewsTopicItemView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        itemView.playClickListener?.invoke(index)
    }
}
