package com.garsatia.server.common.utils

import com.garsatia.server.content.utils.HashUtils
import com.oplus.ums.common.utils.DigestUtils
import java.io.File

/**
 * The hashes of the upk store (written from its callers): a stored upk's hash is its SHA-256, the
 * digest that a host's UpkBusiness checks its copy against and the deploy task a download against
 * its metadata; a stored file's name starts with the hash of its host package and source path.
 */
object FileUtils {

    /** The file's SHA-256 in lower-case hex; null when it can't be read. */
    @JvmStatic
    fun hashFile(file: File): String? = HashUtils.calculateSHA256(file)

    /** The SHA-256 of [content] in lower-case hex. */
    @JvmStatic
    fun hashString(content: String): String = DigestUtils.sha256(content)
}
