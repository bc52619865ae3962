/*
 * Collects statistics events and sends them as JSON to a content provider through a "statCommon"
 * call. statCommon queues an event in memory. statPost later sends the whole queue in one call and
 * empties it only when that call returns non-null, while statCommonImmediately skips the queue for
 * a single topic-click event. All work runs on the IO dispatcher, and queueing and posting lock
 * the same class object, so statCommon cannot add an event between serializing and clearing.
 */
package com.oplus.shortcuts.player.stat

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.common.utils.ProviderUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object StatHelper {

    private val CONTENT_URI = Uri.parse("content://com.coloros.shortcuts.lab.provider")
    /**
     * Each entry maps one event ID to its attribute map, which may be null. Entries stay here
     * until a post succeeds.
     */
    @JvmField
    val events = CopyOnWriteArrayList<Map<String, Map<String, String>?>>()

    @JvmStatic
    fun statCommon(eventID: String, eventMap: Map<String, String>?) {
        CommonCoroutine.scope().launch(Dispatchers.IO) {
            Logger3.d("NewsDataModel", "statCommon $eventID $eventMap")
            synchronized(StatHelper::class.java) {
                events.add(mapOf(Pair(first = eventID, second = eventMap)))
            }
        }
    }

    /**
     * Sends the topic click event to the provider at once instead of queueing it.
     */
    @JvmStatic
    fun statCommonImmediately(context: Context, eventMap: Map<String, String>?) {
        val eventID = "event_sb_topic_click"
        CommonCoroutine.scope().launch(Dispatchers.IO) {
            Logger3.d("NewsDataModel", "statCommon $eventID $eventMap")
            val data = listOf(mapOf(Pair(first = eventID, second = eventMap)))
            val args = Bundle()
            args.putString("data", GsonTool.toJson(data))
            ProviderUtils.callProviderByUri(
                context,
                CONTENT_URI,
                "statCommon",
                null,
                args
            )
        }
    }

    @JvmStatic
    fun statPost(context: Context, reason: String) {
        CommonCoroutine.scope().launch(Dispatchers.IO) {
            synchronized(StatHelper::class.java) {
                if (events.isNotEmpty()) {
                    Logger3.d("NewsDataModel", "statPost. reason: $reason size=${events.size}")
                    val args = Bundle()
                    args.putString("data", GsonTool.toJson(events))
                    // A null result leaves the queue intact, so those events are resent together
                    // with later ones on the next post.
                    if (ProviderUtils.callProviderByUri(
                            context,
                            CONTENT_URI,
                            "statCommon",
                            null,
                            args
                        ) != null
                    ) {
                        events.clear()
                    }
                }
            }
        }
    }
}
