/*
 * One feedback entry with its confirmation window texts and its options.
 */
package garsatia.appplugin.groupcard.feedback

data class FeedbackConfig(
    val code: String,
    val content: String,
    val confirmWindowTitle: String,
    val confirmWindowSubtitle: String,
    val confirmOptions: List<ConfirmOptions>
)
