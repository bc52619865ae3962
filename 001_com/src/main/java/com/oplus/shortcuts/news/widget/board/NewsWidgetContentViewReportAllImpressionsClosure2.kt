/*
 * Map-entry predicate that matches when the entry's item topicId is in the given list; entries
 * with a null item never match.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.entity.ContentItem

internal class NewsWidgetContentViewReportAllImpressionsClosure2(private val newsTopicIds: List<String>): (Map.Entry<ContentItem?, Long?>) -> Boolean {
    override fun invoke(entry: Map.Entry<ContentItem?, Long?>): Boolean = newsTopicIds.contains(entry.key?.topicId)
}
