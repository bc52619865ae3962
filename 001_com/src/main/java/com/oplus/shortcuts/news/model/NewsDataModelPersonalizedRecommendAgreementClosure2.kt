/*
 * Factory that returns a new MutableStateFlow<Int> starting at 0 on each invoke.
 */
package com.oplus.shortcuts.news.model

import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsDataModelPersonalizedRecommendAgreementClosure2 : () -> MutableStateFlow<Int> {

    override fun invoke(): MutableStateFlow<Int> = MutableStateFlow(0)
}
