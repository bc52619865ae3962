package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.flow.FlowCollector
import logging.logError

/**
 * Error handler of the network state change flow: only logs the failure.
 */
class RestApiServiceSubscribeNetworkStateChangeClosure2 : suspend (FlowCollector<*>, Throwable) -> Unit {

    /**
     * Replaces the default rethrow, so the upstream failure ends the flow quietly after being
     * logged and never reaches the collector.
     */
    override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
        logError("getNetworkStateChangeFlow: error = ", error, "RestApiService")
    }
}
