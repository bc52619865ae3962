/*
 * A suspend function object that, for each change event, logs it under the AIFlowRepositoryV2 tag
 * when the print policy allows and then passes it to the repository's handleBizDataChange.
 */
package com.garsatia.teltavel.main.data

import android.util.Log
import teldarix.BizDataChangeEvent
import app.log.AppLogger

// Handles a biz data change event once it has passed the debounce.
internal class TeltaVelRepositoryV2ObserveBizDataChangeEventsClosure2(
    private val repository: TeltaVelRepositoryV2,
    private val methodName: String
) : suspend (BizDataChangeEvent) -> Unit {

    override suspend fun invoke(event: BizDataChangeEvent) {
        // The message string is built only when the policy allows printing.
        if (AppLogger.printPolicy.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) {
            AppLogger.d(
                "AIFlowRepositoryV2",
                "$methodName: Received event after debounce: $event",
                false,
                "",
                false,
                1,
                false,
                null
            )
        }
        // Runs whether or not the log was printed, so the logging policy never keeps an event from
        // the repository.
        repository.handleBizDataChange(event)
    }
}
