/*
 * Pairs source and destination paths; type defaults to 8, the code that FileWrapper.isFile reads
 * as a file.
 */
package com.oplus.backup.sdk.common.bean

data class TransferFile(
        var srcPath: String = "",
        var destPath: String = "",
        var type: Int = 8
)
