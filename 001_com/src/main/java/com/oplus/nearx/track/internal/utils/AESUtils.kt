package com.oplus.nearx.track.internal.utils

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The stored events' encryption: Base64 of a 16-byte IV and the AES/CTR text, under the app id's
 * key cut or zero-padded to 16 bytes (as the record task writes it).
 */
object AESUtils {
    @JvmField
    val CHARSET_UTF_8: Charset = Charsets.UTF_8

    /** the stored text in plain; a plain JSON text (stored without a key) as it is, null if it can't be read */
    @JvmStatic
    fun decryptWithBase64(data: String, key: String): String? {
        if (data.startsWith("{") || key.isEmpty()) return data
        return runCatching {
            val bytes = Base64.decode(data, Base64.NO_WRAP)
            val secretKey = key.toByteArray(CHARSET_UTF_8).copyOf(16)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(secretKey, "AES"), IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16), CHARSET_UTF_8)
        }.onFailure { LogHelper.logger.v("AESUtils", "decryptWithBase64: error=$it") }.getOrNull()
    }
}
