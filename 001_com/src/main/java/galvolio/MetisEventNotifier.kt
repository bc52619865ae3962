/*
 * Sends a parameter map as an event to a content provider. sendEvent wraps the map in an EventInfo
 * with id 1 and hands it on. The map is then tagged with its event id, and each event becomes one
 * JSON object in an array. The array is stored as a single string in ContentValues and inserted at
 * a fixed content URI.
 */
package galvolio

import android.content.ContentValues
import android.net.Uri
import context.AppContextHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.oplus.ums.common.logger.LogUtils2

object MetisEventNotifier {
    @JvmStatic
    fun sendEvent(params: HashMap<String, Any>) {
        val event = EventInfo(1)
        // The caller's HashMap is assigned directly, so the event_id write below adds to the
        // caller's own map.
        event.params = params
        sendEventToMetis(listOf(event))
    }

    private fun sendEventToMetis(eventInfos: List<EventInfo>) {
        if (eventInfos.isEmpty()) {
            LogUtils2.info("MetisEventNotifier", "sendEventToMetis: eventInfos is empty --> return")
            return
        }
        val multiEvents = ArrayList<EventInfo>(eventInfos.size)
        for (info: EventInfo in eventInfos) {
            // 判定的字段事件id，新增id
            info.params["event_id"] = info.eventId
            multiEvents.add(info)
        }
        val metis = JsonArray()
        for (info: EventInfo in multiEvents) {
            val metisParams = JsonObject()
            for ((key, value) in info.params) {
                // Strings, numbers and booleans keep their JSON types; any other value is stored
                // as its toString text.
                when (value) {
                    is String -> {
                        metisParams.addProperty(key, value)
                    }

                    is Number -> {
                        metisParams.addProperty(key, value)
                    }

                    is Boolean -> {
                        metisParams.addProperty(key, value)
                    }

                    else -> {
                        metisParams.addProperty(key, value.toString())
                    }
                }
            }
            metis.add(metisParams)
        }
        val values = ContentValues()
        // The whole array goes in as one string value, for example [{"k":"v","event_id":1}].
        values.put("static_manager_event", metis.toString())
        LogUtils2.debugLazy("MetisEventNotifier") {
            "sendEventToMetis values:" + values
        }
        // Any Throwable is logged at debug level and dropped, so the caller gets no signal that
        // the insert failed.
        try {
            AppContextHolder.getInstance()
                .contentResolver.insert(
                    Uri.parse("content://com.oplus.contextaware.update.multievent"),
                    values
                )
        } catch (e: Throwable) {
            LogUtils2.debug("MetisEventNotifier", "sendEventToMetis error :${e.message}")
        }
    }
}
