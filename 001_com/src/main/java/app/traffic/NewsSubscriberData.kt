/*
 * Two summary strings plus flags; by default not shown and marked as subscribed.
 */
package app.traffic

data class NewsSubscriberData(
    val topSummaryData: String,
    val summaryData: String,
    val isNeedShow: Boolean = false,
    val isSubscriber: Boolean = true
)
