/*
 * Holds a version number and a list of strings as one config record.
 */
package com.garsatia.server.content.discover.subdomain

import androidx.annotation.Keep

@Keep
data class XiaobuSubdomainConfig(
    val version: Long,
    val data: List<String>
)
