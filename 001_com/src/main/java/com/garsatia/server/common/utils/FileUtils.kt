package com.garsatia.server.common.utils

import com.oplus.ums.common.utils.DigestUtils
import java.io.File

/**
 * The hashes of the upk store (written from its callers): a stored upk's hash is its MD5, as the
 * deploy task checks a download against its metadata; a stored file's name starts with the hash
 * of its host package and source path.
 */
object FileUtils {

    /** The file's MD5 in upper-case hex; null when it can't be read. */
    @JvmStatic
    fun hashFile(file: File): String? = DigestUtils.getFileMd5(file).ifEmpty { null }

    /** The SHA-256 of [content] in lower-case hex. */
    @JvmStatic
    fun hashString(content: String): String = DigestUtils.sha256(content)
}
