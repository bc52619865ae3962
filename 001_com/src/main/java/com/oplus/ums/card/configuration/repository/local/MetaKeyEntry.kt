package com.oplus.ums.card.configuration.repository.local

/**
 * A card meta-data key of a package and where it is declared: type 0 on a provider, 1 on a service.
 */
data class MetaKeyEntry(val key: String, val type: Int)
