/*
 * Caches the given IP resources and updates the view model's state once for each list that the
 * resulting flow emits. A list holding any entry of type 1 is wrapped in an IpItem. Otherwise the
 * state gets a mapper with a null item, and both are tagged 1. The wrapping flow is collected to
 * its end, so invoke suspends until the source flow completes.
 */
package com.garsatia.teltavel.main

import android.util.Log
import com.oplus.pantanal.ums.cardservice.domain.CardActionMapper
import com.garsatia.teltavel.helper.ResourceDownloadHelper
import teltavel.view.TeltaVelItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.log.AppLogger
import app.pageconfig.IpConfig

internal class TeltaVelViewModelLoadHeaderClosure2x3x1(
    private val model: TeltaVelViewModel,
    private val ipList: List<IpConfig>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The helper returns a flow, and its lists are handled one at a time in the order they are
        // emitted.
        val sourceFlow = ResourceDownloadHelper.cacheAllIpResource(ipList)
        // Failures of the action are only logged; every list is still passed on.
        flow {
            sourceFlow.collect { cacheIpList ->
                runCatching {
                    if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, "TeltaVelViewModel", "")) {
                        AppLogger.debug(
                            "TeltaVelViewModel",
                            "loadHeader cacheIpList: ${cacheIpList.size}",
                            false, "", false, 1, false, null
                        )
                    }
                    // Only the state update runs on the main dispatcher; logging and emitting stay
                    // in the caller's context.
                    withContext(Dispatchers.Main) {
                        if (cacheIpList.any { it.type == 1 }) {
                            model.updateState(CardActionMapper(TeltaVelItem.IpItem(cacheIpList), 1))
                        } else {
                            model.updateState(CardActionMapper(null, 1))
                        }
                    }
                }.exceptionOrNull()?.let { e ->
                    if (e is CancellationException) throw e
                    // Cancellation was rethrown just above so the coroutine still stops. Any other
                    // error is logged under the flowExt tag, and processing goes on.
                    if (AppLogger.printPolicy.shouldPrint(Log.ERROR, "flowExt", "")) {
                        AppLogger.error(
                            "flowExt",
                            "safe onEach error: ${e.message}",
                            false, "", false, 1, false, null
                        )
                    }
                }
                // Each list is passed on after its update, even when the update failed. The final
                // collect() discards these values.
                emit(cacheIpList)
            }
        }.collect()
    }
}
