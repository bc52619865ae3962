/*
 * Reports card errors as analytics events: track returns at once, while a coroutine on the shared
 * IO scope builds a code/message map, logs it and hands it to OplusTrack.
 */
package com.oplus.ums.card.common.track

import com.oplus.statistics.OplusTrack
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

object CardErrorMonitor:
    KoinComponent {

    private const val TRACK_ID = "YOUR_TRACK_APP_ID"
    private const val EVENT_ID = "card_error"

    fun track(code: Int, message: String) {
        CoroutineScopes.getIoScope().launch {
            // Stringified so every map value is a String; code 404 is sent as "404".
            val data = mapOf(
                "code" to code.toString(),
                "message" to message
            )
            val context = Injector.context
            CardLogger.d("StatHelper") { "track eventId: $EVENT_ID, data: $data" }
            OplusTrack.onCommon(context, TRACK_ID, "event_tag", EVENT_ID, data)
        }
    }
}
