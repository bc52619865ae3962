package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor

/**
 * Shared callback: mode 0 copies the loaded cache entities,
 * any other mode logs and reports a missing card config error.
 */
class MissingCardConfigLambda(@JvmField val mode: Int) : Function1<Any?, Any?> {

    /**
     * The mode fixed at construction picks the branch, and the argument is cast to what that
     * branch expects, so a mismatched argument throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val cacheDataEntities = p1 as List<*>
                return cacheDataEntities.toList()
            }
            else -> {
                // Every nonzero mode takes this error path. The throwable's toString goes into
                // both the log line and the tracked report.
                val e = p1 as Throwable
                CardLogger.d("MissingCardHandler", "missingCardConfig, error: " + e)
                CardErrorMonitor.track(10, "missingCardConfig, error: " + e)
                return Unit
            }
        }
    }
}
