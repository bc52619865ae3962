package com.oplus.ums.card.common.proxy

/**
 * Brief of an installed package as the scanners need it: version and last update time, used to
 * tell whether the cards a package declares must be parsed again.
 */
data class CardProxy(
    val packageName: String = "",
    val versionName: String = "",
    val versionCode: Long = 0L,
    val lastUpdateTime: Long = -1L,
    val uid: Int = -1
)
