/*
 * Copies the given subscriber sum, setting cardState to 20 and keeping every other field as it
 * was.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.NewsSubscriberSum

internal class NewsDataModelUpdateSubscriberSumStateClosure : (NewsSubscriberSum) -> NewsSubscriberSum {

    private val state: Int = 20

    override fun invoke(sum: NewsSubscriberSum): NewsSubscriberSum = sum.copy(
        cardState = state
    )
}
