/*
 * Predicate accepting non-directory zip entries whose name contains classes.dex, classes2.dex,
 * classes12.dex or similar anywhere.
 */
package com.nearme.instant.xcard

import java.util.zip.ZipEntry

internal object UtilsCopyDexClosure1x1x1 : (ZipEntry) -> Boolean {

    override fun invoke(zipEntry: ZipEntry): Boolean {
        val name = zipEntry.name
        return Regex("classes(\\d?|\\d+)\\.dex").containsMatchIn(name) && !zipEntry.isDirectory
    }
}
