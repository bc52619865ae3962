/*
 * Holds one named so file's optional hash plus two optional extra hash strings.
 */
package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

@Keep
data class SoHashEntity(
    val soName: String,
    val hash: String?,
    val encryptedHash: String? = null,
    val oaepHash: String? = null
)
