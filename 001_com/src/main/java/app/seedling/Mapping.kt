package app.seedling

import androidx.annotation.Keep

/**
 * One row of service_intent_mapping: the service that serves an intent action of a domain.
 */
@Keep
data class Mapping(
    @JvmField var action: String?,
    @JvmField var serviceId: String?,
    @JvmField var domain: String?
) {
    /** Row id; 0 lets the database pick one (the insert writes it through nullif). */
    @JvmField
    var id: Long = 0
}
