package app.gallavel

/** A message that a card's click sends to its app's provider: the provider's uri, the method, params, event and options. */
data class MessageEventInfo(
    val uri: String?,
    val params: String? = null,
    val method: String? = null,
    val event: String? = null,
    val options: String? = null,
)
