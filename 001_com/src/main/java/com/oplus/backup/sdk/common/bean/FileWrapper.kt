/*
 * Holds a file entry's path, length and type code, where 4 means folder and 8 means file.
 */
package com.oplus.backup.sdk.common.bean

data class FileWrapper(
        var type: Int = 0,
        var path: String? = null,
        var length: Long = 0
) {
    fun isFolder(): Boolean {
        return type == 4
    }

    fun isFile(): Boolean {
        return type == 8
    }
}
