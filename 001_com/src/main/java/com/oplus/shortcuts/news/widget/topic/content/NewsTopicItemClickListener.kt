/*
 * Opens a topic news item's URL in an external viewer when the item is tapped, then logs a click
 * statistic with the news title and the topic id and title.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.content.Intent
import android.net.Uri
import android.view.View
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUIItem
import com.oplus.shortcuts.player.stat.StatHelper

/**
 * Topic Item的点击事件处理Listener
 */
class NewsTopicItemClickListener(
    private val data: NewsTopicUpdateUIItem,
    private val itemView: NewsTopicContentItemView,
    private val topic: NewsTopicUpdateUI?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With a null url the tap does nothing and nothing is logged.
        data.url?.let { url ->
            runCatching {
                // runCatching swallows a failed launch, for example when no activity handles the
                // URI, and the stat below is then skipped because it runs only after startActivity
                // returns.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK is required to start an activity from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                itemView.context.startActivity(intent)
                StatHelper.statCommon(
                    "event_sb_news_click", mapOf(
                        "from" to "ai brief",
                        "news_title" to data.title,
                        "topic_id" to topic?.topicId.orEmpty(),
                        "topic_title" to topic?.topicTile.orEmpty()
                    )
                )
            }
        }
    }
}
