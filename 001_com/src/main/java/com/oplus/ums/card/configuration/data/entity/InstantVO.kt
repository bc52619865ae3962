/*
 * Holds nullable instant-card settings whose defaults (empty string, -1 or "0") apply only when an
 * argument is omitted, not when null is passed.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class InstantVO(
    val instantCardUrl: String? = "",
    val instantSettingUrl: String? = "",
    val instantId: Int? = -1,
    val instantUrl: String? = "",
    val instantAccountBindUrl: String? = "",
    val instantProviderId: Int? = -1,
    val instantProviderName: String? = "",
    val instantMinEngineVer: String? = "0",
)
