/*
 * Reports network request outcomes as analytics events, tagging each with its origin, result code
 * and message, and sends them to OplusTrack from a background coroutine.
 */
package com.oplus.ums.card.common.track

import com.oplus.statistics.OplusTrack
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object CardNetworkRequestMonitor {

    private const val TRACK_ID = "YOUR_TRACK_APP_ID"
    private const val EVENT_ID = "card_network_request"

    /**
     * Static, so Java code can call it without going through INSTANCE.
     */
    @JvmStatic
    fun track(from: Int, code: Int, message: String) {
        // A new scope is built on each call instead of using the shared IO scope.
        CoroutineScope(Dispatchers.IO).launch {
            val data = mapOf(
                "from" to from.toString(),
                "code" to code.toString(),
                "message" to message
            )
            val context = Injector.context
            CardLogger.d("StatHelper") { "track eventId: $EVENT_ID, data: $data" }
            OplusTrack.onCommon(context, TRACK_ID, "event_tag", EVENT_ID, data)
        }
    }
}
