/*
 * Carries two summary strings plus flags for agreement, preferences being set and news use.
 */
package app.traffic

data class NewsData(
    val topSummaryData: String,
    val summaryData: String,
    val isAgreement: Boolean,
    val isSetPreferences: Boolean,
    val isNewsUsed: Boolean

)
