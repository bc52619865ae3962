/*
 * Metadata of a service package and its downloadable file; toString prints only the file name,
 * file URL, hash and url, leaving out the package id and version.
 */
package com.garsatia.server.connect.modle

import androidx.annotation.Keep

@Keep
data class MetaDataInfo(
    val servicePkgId: String,
    val servicePkgVersion: Long,
    val fileName: String,
    val fileUrl: String,
    val fileHash: String,
    val url: String
) {
    override fun toString(): String {
        return ("fileName: " + this.fileName
            + ", fileUrl: " + this.fileUrl
            + ", fileHash: " + this.fileHash
            + ", url: " + this.url)
    }
}
