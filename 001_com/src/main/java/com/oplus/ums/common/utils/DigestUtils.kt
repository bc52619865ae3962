/*
 * Produces hex digests: an uppercase MD5 of a file's bytes, streamed through an 8192-byte buffer,
 * and a lowercase SHA-256 of a string's bytes. Both return "" rather than throwing when hashing
 * fails, and they log through a Logger2 instance. Each digest byte becomes two hex characters, so
 * an MD5 result has 32 characters and a SHA-256 result has 64.
 */
package com.oplus.ums.common.utils

import android.annotation.SuppressLint
import com.oplus.ums.common.logger.Logger2
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 获取 md5 的帮助类
 */
object DigestUtils {
    private val logger: Logger2 = Logger2("PackageManager", "[DigestUtils]")

    /**
     * 获取文件的md5
     */
    @JvmStatic
    fun getFileMd5(file: File): String =
        runCatching {
            val mHasher = MessageDigest.getInstance("MD5")
            file.inputStream().use { fileInputStream -> // 使用inputStream从文件读取数据
                val buffer = ByteArray(8192)
                // Each element is the byte count of one read, and the sequence ends when read
                // returns -1. Only the first count bytes of the buffer are hashed, because the
                // last chunk is usually partial.
                generateSequence { fileInputStream.read(buffer).takeIf { it != -1 } }
                        .forEach { mHasher.update(buffer, 0, it) }
                mHasher.digest().let { digest ->
                    // 转为大写十六进制字符串
                    buildString(digest.size * 2) {
                        digest.forEach { byte ->
                            val octet = byte.toInt() and 0xFF
                            // The high nibble comes first, then the low nibble. For example, 0x3C
                            // gives '3' then 'C'.
                            append("0123456789ABCDEF"[octet shr 4])
                            append("0123456789ABCDEF"[octet and 0x0F])
                        }
                    }
                }
            }
        }.onFailure { logger.e("getFileMD5", "error: $it") }.getOrDefault("").also { logger.i("getFileMD5") { "fileMD5 = $it" } }

    /**
     * 获取字符串的sha256
     */
    @JvmStatic
    @SuppressLint("ShaSHA256")
    fun sha256(content: String): String {
        var digest: ByteArray? = null
        try {
            val instance: MessageDigest = MessageDigest.getInstance("SHA-256")
            // Kotlin's toByteArray encodes in UTF-8 by default, so the same text always hashes to
            // the same bytes.
            digest = content.toByteArray()
                .let {
                    instance.digest(it)
                }
        } catch (e: NoSuchAlgorithmException) {
            // will never be thrown
            logger.i(subTag = "sha256") { "digest exception:${e.message}" }
        } catch (e: IllegalStateException) {
            logger.i(subTag = "sha256") { "digest exception:${e.message}" }
        }
        digest?.let {
            val buffer = buildString(it.size * 2) {
                it.forEach { byte ->
                    val octet = byte.toInt()
                    // Masking before shifting keeps the index in 0..15 even for negative bytes.
                    // For example, byte -1 becomes octet -1, then 0xF0, then 15, which is written
                    // as "f".
                    val firstIndex = (octet and 0xF0).ushr(4)
                    val secondIndex = octet and 0x0F
                    append("0123456789abcdef"[firstIndex])
                    append("0123456789abcdef"[secondIndex])
                }
            }
            return buffer
        }
        // Reached only when one of the caught exceptions left digest null.
        return ""
    }
}
