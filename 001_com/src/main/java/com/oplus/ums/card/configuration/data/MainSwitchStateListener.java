/*
 * Reacts to changes of the main switch. Turning it on starts the service's scheduled executors and
 * replays one held request; turning it off cancels those executors.
 */
package com.oplus.ums.card.configuration.data;

import com.oplus.ums.card.common.coroutine.CoroutineScopes;
import com.oplus.ums.card.common.log.CardLogger;
import com.oplus.ums.card.middle.env.DebugListener;

public final class MainSwitchStateListener implements DebugListener {
    public final RestApiService service;

    public MainSwitchStateListener(RestApiService restApiService) {
        this.service = restApiService;
    }

    @Override
    public final void onMainSwitchStateChanged(final boolean isMainSwitchOn) {
        RestApiService service = this.service;
        CardLogger.log("RestApiService", "onMainSwitchStateChanged: " + isMainSwitchOn);
        if (isMainSwitchOn) {
            service.initScheduledExecutors();
            // Replay the request that was held back while the switch was off
            if (service.pendingHoldingRequest.compareAndSet(true, false)) {
                kotlinx.coroutines.g_2.b(CoroutineScopes.getIoScope(), null,
                        new RestApiServiceHandleHoldingRequestWhenSwitchOnClosure(service, null), 3);
            }
        } else {
            service.cancelAllScheduledExecutors();
        }
        // envCallback is cleared only on switch-on, after the executor and replay steps.
        if (isMainSwitchOn) {
            service.envCallback = null;
        }
    }
}
