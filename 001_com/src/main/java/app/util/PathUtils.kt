/*
 * Joins text with a file's toString form, and reads a boolean that throws NullPointerException
 * naming the key when null.
 */
package app.util

import java.io.File
import settings.store.BooleanReader

fun appendFile(
    text: String,
    file: File
): String {
    return StringBuilder(text).append(file).toString()
}

fun getBooleanChecked(source: BooleanReader, index: Int, key: String): Boolean =
    source.getBoolean(index) ?: throw NullPointerException("$key must not be null")
