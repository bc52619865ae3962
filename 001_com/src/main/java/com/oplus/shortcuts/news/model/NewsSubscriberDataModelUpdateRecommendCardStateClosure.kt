/*
 * Function object that returns a copy of the card data with cardState replaced by the given state.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.news.subs.RecommendCardData

internal class NewsSubscriberDataModelUpdateRecommendCardStateClosure(private val state: Int) : (RecommendCardData) -> RecommendCardData {
    override fun invoke(cardData: RecommendCardData): RecommendCardData {
        return cardData.copy(cardState = state)
    }
}
