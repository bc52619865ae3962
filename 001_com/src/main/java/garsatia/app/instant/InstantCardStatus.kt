package garsatia.app.instant

import androidx.annotation.Keep

/**
 * Kept so field names survive shrinking.
 */
@Keep
data class InstantCardStatus(
    val uri: String,
    val status: Int
)
