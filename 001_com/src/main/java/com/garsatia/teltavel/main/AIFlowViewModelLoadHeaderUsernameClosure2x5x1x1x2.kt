/*
 * A suspend block that, when run, asks the view model to send a finish-activity event carrying
 * null.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.CoroutineScope

internal class AIFlowViewModelLoadHeaderUsernameClosure2x5x1x1x2(
    private val model: TeltaVelViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.sendEvent(TeltaVelEvent.FinishActivityEvent(null))
    }
}
