/*
 * Result of a recommend card data query, made of a state code and topic briefs, with the method,
 * parameter and URI names used to request it.
 */
package com.oplus.shortcuts.news.subs

import android.net.Uri
import androidx.annotation.Keep
import com.oplus.shortcuts.api.ApiUris

/**
 * Return data of a query of recommendCardData
 */
@Keep
data class RecommendCardData(
    @RecommendCardType val cardState: Int = 0,
    val subscriberTopicItemList: List<TopicBrief> = emptyList()
) {

    /**
     * True only for NOT_SHOW (-100) and RESOURCE_LOAD_ERROR (-200); NET_ERROR (-400) or LOADING
     * (0) still show.
     */
    fun noNeedShow(): Boolean =
        cardState == RecommendCardType.NOT_SHOW || cardState == RecommendCardType.RESOURCE_LOAD_ERROR

    companion object {
        const val SUBSCRIBER_CARD = "subscriber_card"
        const val DATA_PARAM = "param"
        const val METHOD_GET_DATA = "getRecommendCardData"
        @JvmField
        val URI_TOPICS_SUBSCRIBER: Uri = Uri.withAppendedPath(
            ApiUris.baseUri,
            SUBSCRIBER_CARD
        )
        const val TAG = "RecommendCardData"
    }

}
