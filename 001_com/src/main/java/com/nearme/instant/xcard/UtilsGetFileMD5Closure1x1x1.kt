/*
 * Formats one byte as two lowercase hex digits, e.g. -1 gives ff, 10 gives 0a.
 */
package com.nearme.instant.xcard

internal object UtilsGetFileMD5Closure1x1x1: (Byte) -> CharSequence {

    override fun invoke(byte: Byte): CharSequence = byte.toInt()
        .and(0xFF)
        .toString(16)
        .padStart(2, '0')
}
