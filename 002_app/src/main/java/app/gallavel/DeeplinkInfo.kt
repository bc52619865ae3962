package app.gallavel

/** A deep link that a card's click asks to open: the page's uri, its params and data, the app and its flags. */
data class DeeplinkInfo(
    val uri: String?,
    val params: String? = null,
    val data: String? = null,
    val packageName: String? = null,
    val flags: String? = null,
)
