/*
 * Builds a file log message on demand: kind 0 gives the cloud-update wording, and any other kind
 * gives the file-updated wording.
 */
package com.garsatia.server.content.discover

import java.io.File
import kotlin.jvm.functions.Function0

class FileUpdateMessage(
    private val file: File,
    private val kind: Int
) : Function0<String> {

    override fun invoke(): String {
        return when (kind) {
            0 -> "checkCloudUpdate in file: " + file
            else -> "onFileUpdated in: " + file
        }
    }
}
