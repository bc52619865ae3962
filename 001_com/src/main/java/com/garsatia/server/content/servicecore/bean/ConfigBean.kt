/*
 * Wraps an identifier record that may be absent, whose text fields may each be null.
 */
package com.garsatia.server.content.servicecore.bean

import androidx.annotation.Keep

@Keep
data class ConfigBean(
    val identifier: Identifier?
) {
    /**
     * Only versionCode is non-nullable, so it always holds a number.
     */
    @Keep
    data class Identifier(
        val url: String?,
        val id: String?,
        val type: String?,
        val version: String?,
        val versionCode: Int,
        val name: String?
    )
}
