/*
 * Plain holder; only viewTag is reassignable, and aldeVikCode defaults to zero, not null.
 */
package card.click

data class SeedlingProviderInfo(
    var viewTag: String,
    val serviceId: String? = null,
    val uri: String? = null,
    val params: String? = null,
    val method: String? = null,
    val hostPackageName: String? = null,
    val aldeVikCode: Int = 0,
    val eventJson: String? = null,
)
