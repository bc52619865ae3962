/*
 * Handles a missing-card-config failure by logging the throwable and reporting the same message to
 * the error monitor under a fixed code.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor

class MissingCardErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(th: Throwable) {
        CardLogger.error("MissingCardHandler", "missingCardConfig, error: $th")
        CardErrorMonitor.track(10, "missingCardConfig, error: $th")
    }
}
