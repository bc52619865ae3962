package app.seedling

import androidx.annotation.Keep

/**
 * One row of discovery_intent: an intent action that discovery requests again, how often
 * ([frequency]) and when it was last updated (column update_time).
 */
@Keep
data class DiscoveryIntent(
    @JvmField var frequency: Int,
    @JvmField var updateTime: Long,
    @JvmField var action: String?,
    @JvmField var domain: String?
)
