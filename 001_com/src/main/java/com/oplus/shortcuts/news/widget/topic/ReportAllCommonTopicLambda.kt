/*
 * A two-argument callback that appends qualifying topic/time pairs to a list the caller passes in
 * and keeps.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI

internal class ReportAllCommonTopicLambda(
    private val topicsToReport: ArrayList<Pair<NewsTopicUpdateUI, Long>>
) : Function2<NewsTopicUpdateUI, Long, Unit> {
    override fun invoke(topic: NewsTopicUpdateUI, recordTime: Long) {
        // A topic recorded 400 ms ago is skipped; one recorded 1000 ms or more ago is kept.
        if (System.currentTimeMillis() - recordTime >= 1000L) {
            topicsToReport.add(topic to recordTime)
        }
    }
}
