/*
 * Immutable data class holding one content row's fields; its toString prints the label
 * "ContentItem".
 */
package app.content.model

data class ContentItem2(
    val id: String,
    val iconHealth: Int,
    val contentTitle: String,
    val duration: String,
    val calories: String
) {
    override fun toString(): String {
        return "ContentItem(id=$id, iconHealth=$iconHealth, contentTitle=$contentTitle, duration=$duration, calories=$calories)"
    }
}
