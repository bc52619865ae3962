/*
 * Encrypts and decrypts UTF-8 text with AES/GCM and exchanges the ciphertext as an uppercase hex
 * string. deriveKey turns the password into a 32-byte key, and the first 16 bytes of that key also
 * serve as the IV, so one password always gives the same key and IV. encrypt, decrypt and
 * decryptBytes catch and log failures, then return an empty string or null.
 */
package com.garsatia.server.repository.util

import android.annotation.SuppressLint
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import java.io.UnsupportedEncodingException
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtils {
    /**
     * 加密
     */
    @JvmStatic
    fun encrypt(content: String, password: String): String {
        val proto = content.toByteArray(Charsets.UTF_8)
        var encrypted: ByteArray? = null
        kotlin.runCatching {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val deriveKey = deriveKey(password)
            val parameterSpec = IvParameterSpec(deriveKey.encoded, 0, 16)
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey, parameterSpec)
            encrypted = cipher.doFinal(proto)
        }.onFailure {
            LogUtils.error("AESUtils", "encrypt: error = $it")
        }
        // If any step failed, encrypted is still null and byteToHex turns it into an empty string.
        return byteToHex(encrypted)
    }

    /**
     * 解密
     */
    @JvmStatic
    fun decrypt(content: String, password: String): String? {
        var decrypted: ByteArray? = null
        kotlin.runCatching {
            // A null from decryptBytes makes decrypt return null at once; non-hex input throws in
            // hexToBytes and is caught here, so that case also ends with null.
            decrypted = decryptBytes(password, hexToBytes(content)) ?: return null
            decrypted?.let {
                return String(it, Charsets.UTF_8)
            }
            null
        }.onFailure {
            LogUtils.error("AESUtils", "decrypt: $it")
        }.getOrNull()
        return null
    }

    @JvmStatic
    @SuppressLint("GetInstanceFixDetector")
    fun decryptBytes(password: String, toDecrypt: ByteArray?): ByteArray? {
        var ret: ByteArray? = null
        kotlin.runCatching {
            val deriveKey = deriveKey(password)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
                // The key and IV are derived the same way as in encrypt, so data encrypted under a
                // different password fails the GCM tag check and null is returned.
                init(Cipher.DECRYPT_MODE, deriveKey, IvParameterSpec(deriveKey.encoded, 0, 16))
            }
            ret = cipher.doFinal(toDecrypt)
        }.onFailure { error ->
            LogUtils.error("AESUtils", "decrypt: error = ${error.message}")
        }
        return ret
    }

    private fun byteToHex(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        val sb = StringBuffer(bytes.size * 2)
        (bytes.indices).forEach { i ->
            var hex = Integer.toHexString(bytes[i].toInt() and 0xFF)
            // Keeps each byte at two characters, e.g. 0x0A becomes "0A" after upper-casing.
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    @JvmStatic
    private fun hexToBytes(hex: String?): ByteArray {
        // Input shorter than two characters gives an empty array; an odd trailing character is
        // dropped because the length is halved.
        hex?.takeIf { it.isNotEmpty() && it.length >= 2 }?.lowercase(Locale.getDefault())?.let {
            return ByteArray(it.length / 2) { index ->
                val start = index * 2
                it.substring(start, start + 2).toInt(16).and(255).toByte()
            }
        }
        return byteArrayOf()
    }

    @JvmStatic
    private fun deriveKey(strKey: String): SecretKeySpec {
        val key = if (strKey.isEmpty()) "" else strKey
        val sb = StringBuffer(32)
        sb.append(key)
        // Short passwords are padded with '0', e.g. "abc" becomes "abc" plus 29 zeros; longer ones
        // are cut to 32 characters below.
        while (sb.length < 32) {
            sb.append("0")
        }
        if (sb.length > 32) {
            sb.setLength(32)
        }
        var raw: ByteArray? = null
        try {
            // copyOf(32) keeps the key at 32 bytes when non-ASCII characters encode to several
            // bytes, which gives an AES-256 key.
            raw = sb.toString().toByteArray(Charsets.UTF_8).copyOf(32)
        } catch (e: UnsupportedEncodingException) {
            LogUtils.exception("AESUtils", e)
        }
        return SecretKeySpec(raw, "AES")
    }
}
