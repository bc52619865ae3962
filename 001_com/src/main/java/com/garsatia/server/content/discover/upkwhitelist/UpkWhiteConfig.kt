package com.garsatia.server.content.discover.upkwhitelist

import androidx.annotation.Keep

/**
 * data structure of upk package lists
 * version: config version, data: package lists
 */
@Keep
data class UpkWhiteConfig(
    val version: Long,
    val data: List<String>
)
