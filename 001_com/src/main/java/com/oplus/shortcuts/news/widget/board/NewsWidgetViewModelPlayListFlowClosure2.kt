/*
 * Each call creates a separate mutable state flow of Long lists, starting at null.
 */
package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsWidgetViewModelPlayListFlowClosure2 : Function0<MutableStateFlow<List<Long>?>> {
    override fun invoke(): MutableStateFlow<List<Long>?> {
        return MutableStateFlow(null)
    }
}
