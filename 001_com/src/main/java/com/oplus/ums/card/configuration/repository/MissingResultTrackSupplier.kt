/*
 * Defers a log line giving a missing result's key and code, when it was tracked, and whether
 * tracking was allowed.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.configuration.data.vo.MissingResult

class MissingResultTrackSupplier(
    val missingResult: MissingResult,
    val trackTime: Long,
    val canTrack: Boolean
) : () -> Any? {
    override fun invoke(): Any {
        return "${missingResult.key} with code: ${missingResult.code} has tracked at $trackTime, canTrack:$canTrack"
    }
}
