package com.garsatia.server.servicedecision.syntheticdecision

import cg.InitState
import com.garsatia.server.servicedecision.common.bean.InitializeStatusEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits a short while (up to two 100 ms steps) for initialization to leave the INITIALIZING state.
 */
internal class DecisionInvocationManagerCompanionInvokeServiceDecisionClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This returns at once unless initialization is still in progress.
        if (InitState.state != InitializeStatusEnum.INITIALIZING) {
            return
        }

        var retryLeft = 2
        // The loop waits at most about 200 ms, then returns whatever the state is. Nothing here
        // reports whether initialization finished.
        while (retryLeft-- > 0) {
            delay(100)
            if (InitState.state != InitializeStatusEnum.INITIALIZING) {
                break
            }
        }
    }
}
