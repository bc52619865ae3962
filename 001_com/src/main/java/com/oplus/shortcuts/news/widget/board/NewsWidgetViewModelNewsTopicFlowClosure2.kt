/*
 * Each call creates a separate mutable state flow of content item lists whose starting value is
 * null, not an empty list.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.news.entity.ContentItem
import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsWidgetViewModelNewsTopicFlowClosure2 : Function0<MutableStateFlow<List<ContentItem>?>> {
    override fun invoke(): MutableStateFlow<List<ContentItem>?> {
        return MutableStateFlow(null)
    }
}
