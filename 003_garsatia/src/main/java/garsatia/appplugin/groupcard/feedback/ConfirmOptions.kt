/*
 * One selectable option of a feedback confirmation, read from the JSON config.
 */
package garsatia.appplugin.groupcard.feedback

data class ConfirmOptions(
    val code: String,
    val content: String,
    val algorithm: String
)
