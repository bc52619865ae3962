/*
 * Each call returns a new mutable state flow of Int starting at 0, a value that none of these
 * state blocks ever set.
 */
package com.oplus.shortcuts.news.widget.board

import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsWidgetViewModelViewStateFlowClosure2 : Function0<MutableStateFlow<Int>> {
    override fun invoke(): MutableStateFlow<Int> {
        return MutableStateFlow(0)
    }
}
