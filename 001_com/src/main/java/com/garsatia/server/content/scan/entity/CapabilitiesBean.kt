/*
 * Holds a capabilities string with its id; either may be null.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class CapabilitiesBean(
    val capabilities: String?,
    val id: String?
)
