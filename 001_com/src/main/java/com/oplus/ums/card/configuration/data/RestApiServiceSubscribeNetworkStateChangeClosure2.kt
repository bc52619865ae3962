package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger

import kotlinx.coroutines.flow.FlowCollector

/**
 * Error handler of the network state change flow: only logs the failure.
 */
class RestApiServiceSubscribeNetworkStateChangeClosure2 : suspend (FlowCollector<*>, Throwable) -> Unit {

    /**
     * Replaces the default rethrow, so the upstream failure ends the flow quietly after being
     * logged and never reaches the collector.
     */
    override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
        CardLogger.error("RestApiService", "getNetworkStateChangeFlow: error = " + error)
    }
}
