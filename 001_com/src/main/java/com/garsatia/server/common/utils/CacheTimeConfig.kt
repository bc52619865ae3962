package com.garsatia.server.common.utils

/**
 * How long a cached cloud answer for a sub-domain stays valid (written from its callers); each
 * cached row adds its own random 0 to 3600 s on top.
 */
object CacheTimeConfig {
    @JvmStatic
    val cacheValidTime: Long = 60 * 60 * 1000L
}
