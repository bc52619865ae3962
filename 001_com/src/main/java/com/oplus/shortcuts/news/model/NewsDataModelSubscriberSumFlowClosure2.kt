/*
 * Factory for a new subscriber-sum MutableStateFlow seeded with NewsSubscriberSum(true, 20); each
 * invoke builds a separate flow.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import kotlinx.coroutines.flow.MutableStateFlow

internal object NewsDataModelSubscriberSumFlowClosure2 : () -> MutableStateFlow<NewsSubscriberSum> {

    override fun invoke(): MutableStateFlow<NewsSubscriberSum> = MutableStateFlow(
        NewsSubscriberSum(true, 20)
    )
}
