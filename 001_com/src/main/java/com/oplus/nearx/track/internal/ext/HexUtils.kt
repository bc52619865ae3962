package com.oplus.nearx.track.internal.ext

/**
 * Hex text of the upload requests' IVs and digests: two upper-case digits a byte (the track upload
 * lower-cases its signature itself).
 */
object HexUtils {
    @JvmStatic
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

    /** an upload's JSON text as the bytes that are encrypted and sent */
    @JvmStatic
    fun toBytes(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)
}
