/*
 * Factory for a new nullable-string summary MutableStateFlow, starting at null.
 */
package com.oplus.shortcuts.news.model

import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsDataModelSummaryClosure2 : () -> MutableStateFlow<String?> {

    override fun invoke(): MutableStateFlow<String?> = MutableStateFlow(null)
}
