package com.garsatia.server.servicedecision.lifeCycleManager

import kotlinx.coroutines.CoroutineScope

/**
 * Runs when the user unlocks the device: restarts subdomain lifecycle handling and the delayed events.
 */
internal class EventHandleManagerCompanionUserPresentReceiverOnReceiveClosure1x1 : suspend (CoroutineScope) -> Unit {
    /**
     * Called from a coroutine. The scope argument is not used; both calls go through the shared
     * EventHandleManager instance.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        EventHandleManager.instance.startServiceProvideBySubdomainLifecycle()
        // Runs only after the subdomain lifecycle call above has returned.
        EventHandleManager.instance.startDelayHandleEvent()
    }
}
