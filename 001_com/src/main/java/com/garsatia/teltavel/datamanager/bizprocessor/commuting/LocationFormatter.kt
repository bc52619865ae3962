package com.garsatia.teltavel.datamanager.bizprocessor.commuting

/**
 * Coordinates for logs: whole degrees and two decimals stay, the rest is masked.
 */
object LocationFormatter {
    fun maskCoordinate(value: Any?): String {
        val text = value?.toString() ?: return "null"
        val dot = text.indexOf('.')
        if (dot < 0 || text.length <= dot + 3) return text
        return text.substring(0, dot + 3) + "*".repeat(text.length - dot - 3)
    }
}
