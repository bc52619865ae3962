package com.oplus.ums.card.common.observer

/**
 * A package broadcast as the observers pass it on. [type]: 1 added, 2 removed, 3 replaced,
 * 4 changed.
 */
data class PackageChangeEvent(
    val packageName: String,
    val type: Int
)
