// Stand-in for the maker's log printer SDK (com.oplus.pantanal.log.printer), which can't be had: masks
// the sensitive part of a log record.
package com.oplus.pantanal.log.printer

/**
 * When [enabled], a sensitive text is written as [maskChar] repeated once per character (at most
 * [maxMaskLength] times) between [startMark] and [endMark]; otherwise it is written as it is.
 */
class SensitiveInfoFilter(
    private val startMark: String,
    private val endMark: String,
    private val enabled: Boolean,
    private val maskChar: String,
    private val maxMaskLength: Int,
) {
    fun mask(sensitive: String): String =
        if (!enabled) sensitive else startMark + maskChar.repeat(minOf(sensitive.length, maxMaskLength)) + endMark
}
