/*
 * Defers the deleteLastFile log string, which holds the file path and the deletion result.
 */
package com.oplus.ums.card.configuration.repository

import java.io.File

class DeleteLastFileSupplier(val file: File, val result: Boolean) : () -> Any? {
    override fun invoke(): Any {
        return "deleteLastFile finished: ${file.path}, result: $result"
    }
}
