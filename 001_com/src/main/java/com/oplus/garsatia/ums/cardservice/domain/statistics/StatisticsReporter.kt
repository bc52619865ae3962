/*
 * Sends a statistics event through OplusTrack on the IO dispatcher, attaching the card type and a
 * fixed rendering flag as event data.
 */
package com.oplus.garsatia.ums.cardservice.domain.statistics

import android.content.Context

import com.oplus.statistics.OplusTrack
import com.oplus.ums.card.common.log.CardLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object StatisticsReporter {

    private const val APP_ID = "118102"
    /**
     * Every event reports this same value as renderingEngine.
     */
    private const val RENDERING_FLAG = "0"

    @JvmStatic
    fun reportEvent(context: Context, cardType: String, eventId: String) {
        val renderEngine = RENDERING_FLAG
        // A new scope is created per call and never kept or cancelled, so the caller returns
        // before the upload runs.
        CoroutineScope(Dispatchers.IO).launch {
            // Linked map keeps insertion order, so cardType always precedes renderingEngine in the
            // log and payload.
            val eventMap = linkedMapOf<String, String>()
            eventMap["cardType"] = cardType
            eventMap["renderingEngine"] = renderEngine
            CardLogger.debugLazy("StatHelper") {
                "uploadEvent: ${eventId}; eventMap: $eventMap"
            }
            OplusTrack.onCommon(
                context,
                APP_ID,
                "event_tag",
                eventId,
                eventMap
            )
        }
    }

}
