/*
 * Factory for a new news-data MutableStateFlow whose value starts as null, before any topic sum is
 * stored.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.board.NewsTopicSum
import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsDataModelNewsDataFlowClosure2 : () -> MutableStateFlow<NewsTopicSum?> {

    override fun invoke(): MutableStateFlow<NewsTopicSum?> = MutableStateFlow(null)
}
