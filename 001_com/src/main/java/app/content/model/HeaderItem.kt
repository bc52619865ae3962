/*
 * Immutable data class holding a header title with hours and minutes strings.
 */
package app.content.model

data class HeaderItem(
    val headerTitle: String,
    val hours: String,
    val minutes: String
)
