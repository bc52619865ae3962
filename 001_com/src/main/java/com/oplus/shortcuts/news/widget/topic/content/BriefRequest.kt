package com.oplus.shortcuts.news.widget.topic.content

import android.content.Intent
import android.net.Uri
import android.view.View
import com.oplus.shortcuts.common.log.Logger3

/**
 * The "more" entry of the topic update view: opens the list of the subscribed topics.
 */
class BriefRequest(private val updateView: NewsTopicUpdateView) : View.OnClickListener {
    override fun onClick(v: View?) {
        runCatching {
            val uri = Uri.Builder().scheme("shortcuts").authority("aitopics").path("/topics/topics_list")
                .appendQueryParameter("from", updateView.context.packageName)
                .build()
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that isn't an
            // activity.
            updateView.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure {
            Logger3.error("NewsTopicUpdateView", "open topics list failed: $it")
        }
    }
}
