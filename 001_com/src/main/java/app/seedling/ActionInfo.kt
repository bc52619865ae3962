package app.seedling

import androidx.annotation.Keep

/**
 * One row of intent_cache: an intent action whose seedling services are cached in service_cache
 * (column query_action is [action], query_domain is [domain]). [source] is 0 for a direct
 * request and 1 for a passingly one, which counts [passinglyRequestCount] up.
 */
@Keep
data class ActionInfo(
    @JvmField var action: String?,
    @JvmField var domain: String? = null,
    @JvmField var createTime: Long = 0,
    @JvmField var updateTime: Long = 0,
    @JvmField var randomTime: Long = 0,
    @JvmField var source: Int = 0,
    @JvmField var passinglyRequestCount: Int = 0
)
