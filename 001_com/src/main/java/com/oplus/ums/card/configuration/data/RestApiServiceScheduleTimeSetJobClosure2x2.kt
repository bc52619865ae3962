/*
 * Flow error handler that only logs the throwable at debug level. It ignores the collector, emits
 * nothing and does not rethrow.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.flow.FlowCollector

internal class RestApiServiceScheduleTimeSetJobClosure2x2 : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, ex: Throwable) {
        CardLogger.debugLazy("RestApiService") { "schedule job error $ex" }
    }
}
