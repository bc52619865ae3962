/*
 * Holds a subscriber card result (a show flag, a state code and topic updates), plus call names
 * and a URI under ApiUris.baseUri.
 */
package com.oplus.shortcuts.news.subs

import android.net.Uri
import androidx.annotation.Keep
import com.oplus.shortcuts.api.ApiUris

@Keep
data class NewsSubscriberSum(
    val isNeedShowSubscriber: Boolean,
    @RecommendCardType val cardState: Int = 0,
    val subscriberTopicNewsItemList: List<TopicUpdate>? = null,
) {

    /**
     * States in which the subscriber card is not shown.
     * */
    fun noNeedShow(): Boolean =
        cardState == -1 ||
                cardState == 0 ||
                cardState == 302 ||
                cardState == 404

    companion object {
        const val PARAM_NEWS_SUBSCRIBER_SUM = "nesSubscriberSum"
        const val METHOD_INIT_GET_SUBSCRIBER_ITEMS = "initGetSubscriberItems"
        private const val SUBSCRIBER = "subscriber"
        /**
         * Exposed to Java as a static field; it resolves to the base URI with the subscriber
         * segment appended.
         */
        @JvmField
        val URI_TOPICS_SUBSCRIBER: Uri = Uri.withAppendedPath(
            ApiUris.baseUri,
            SUBSCRIBER
        )
    }

}
