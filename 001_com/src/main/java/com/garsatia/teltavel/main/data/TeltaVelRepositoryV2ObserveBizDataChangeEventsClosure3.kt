/*
 * A suspend function object taking a flow collector and a throwable, which logs the error's
 * message and the throwable itself under the AIFlowRepositoryV2 tag when the print policy permits
 * ERROR level.
 */
package com.garsatia.teltavel.main.data

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

// Logs an error raised while handling biz data change events.
internal class TeltaVelRepositoryV2ObserveBizDataChangeEventsClosure3(
    private val methodName: String
) : suspend (FlowCollector<*>, Throwable) -> Unit {

    /**
     * Nothing is emitted to the collector and the throwable is not rethrown.
     */
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        if (AppLogger.printPolicy.shouldPrint(Log.ERROR, "AIFlowRepositoryV2", "")) {
            AppLogger.e(
                "AIFlowRepositoryV2",
                "$methodName: Error handling event: ${e.message}",
                false,
                "",
                false,
                1,
                false,
                e
            )
        }
    }
}
