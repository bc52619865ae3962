package com.oplus.shortcuts.news.widget.topic.content

import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI

/** The subscribed topics that the topic update view shows, in display order. */
data class NewsTopicUiState(val topics: List<NewsTopicUpdateUI>)
