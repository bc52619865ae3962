/*
 * Parsed feedback type, -1 when absent, together with its decoded config list.
 */
package garsatia.appplugin.groupcard.feedback

data class Feedback(
    val intentFeedbackType: Int,
    val feedbackConfig: List<FeedbackConfig>
) {
}
