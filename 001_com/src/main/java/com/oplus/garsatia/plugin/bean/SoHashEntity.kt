package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

/**
 * @description so hash info
 */
@Keep
data class SoHashEntity(
    val soName: String,
    val hash: String?,
    val encryptedHash: String? = null,
    val oaepHash: String? = null
)
