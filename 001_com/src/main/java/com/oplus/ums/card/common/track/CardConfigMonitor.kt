/*
 * Sends a config analytics event without blocking the caller: track builds a string map of channel
 * and message, then on the shared IO scope logs it and passes it to OplusTrack with a
 * Koin-injected Context.
 */
package com.oplus.ums.card.common.track

import android.content.Context
import com.oplus.statistics.OplusTrack
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CardConfigMonitor:
    KoinComponent {

    private const val TRACK_ID = "YOUR_TRACK_APP_ID"
    private const val EVENT_ID = "1111028"

    /**
     * Lazy, so the Context is resolved from Koin only on first use inside the coroutine.
     */
    private val contextLazy = inject<Context>()

    fun track(channel: Int, extraMsg: String) {
        CoroutineScopes.getIoScope().launch {
            val data = mapOf(
                "callChannel" to channel.toString(),
                "extraMsg" to extraMsg
            )
            val context = contextLazy.value
            CardLogger.d("StatHelper") { "track eventId: $EVENT_ID, data: $data" }
            OplusTrack.onCommon(context, TRACK_ID, "event_tag", EVENT_ID, data)
        }
    }
}
