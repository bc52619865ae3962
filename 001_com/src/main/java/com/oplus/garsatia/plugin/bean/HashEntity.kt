package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

/**
 * @description hash info
 */
@Keep
data class HashEntity(
    val hash: String?,
    val soHash: List<SoHashEntity>?,
    val encryptedHash: String? = null,
    val oaepHash: String? = null
)
