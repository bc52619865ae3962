package com.garsatia.server.content.utils

import java.io.File
import java.security.MessageDigest

/** The SHA-256 of an upk file, in lower-case hex; null when the file can't be read. */
object HashUtils {
    fun calculateSHA256(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()

    fun getFileHash(file: File): String? = calculateSHA256(file)
}
