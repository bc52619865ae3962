package com.oplus.nearx.track.internal.ext

import com.oplus.nearx.track.internal.utils.AESUtils

/** Byte helpers of the upload signatures. */
object CryptoUtils {
    /** a stored event's text in plain: encrypt type 1 is the record task's AES, 0 plain text */
    @JvmStatic
    fun decrypt(encryptType: Int, data: String, key: String): String? =
        if (encryptType == 1) AESUtils.decryptWithBase64(data, key) else data

    /** the two arrays one after the other; null if both are null */
    @JvmStatic
    fun mergeBytes(first: ByteArray?, second: ByteArray?): ByteArray? =
        if (first == null && second == null) null else (first ?: ByteArray(0)) + (second ?: ByteArray(0))
}
