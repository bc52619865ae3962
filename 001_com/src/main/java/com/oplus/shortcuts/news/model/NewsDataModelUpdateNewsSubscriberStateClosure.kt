/*
 * Returns a copy of the given subscriber sum with cardState set to 20 and every other field kept.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.NewsSubscriberSum

internal class NewsDataModelUpdateNewsSubscriberStateClosure : (NewsSubscriberSum) -> NewsSubscriberSum {

    private val state: Int = 20

    override fun invoke(sum: NewsSubscriberSum): NewsSubscriberSum = sum.copy(
        cardState = state
    )
}
