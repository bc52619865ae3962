/*
 * Entry points for uploading tracking events, sharing one in-memory filter set and a daily cache
 * of three version names. The four upload functions check the filter first and then pass
 * buildTrackData's output to OplusTrack.onCommon. uploadTrackData instead posts a TrackUploadTask
 * to a thread pool, and that task reaches the provider through contentUri. The init block runs on
 * first access to the object and registers the preference listener on the "config" preferences.
 */
package com.oplus.ums.common.track

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.garsatia.server.common.utils.TrackEventFilterListener
import com.oplus.statistics.OplusTrack
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.ApplicationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TrackUtil {

    /**
     * Filled from the "track_event_filter" preference by TrackEventFilterListener; events in it are
     * not uploaded.
     */
    private val filteredEvents: Lazy<MutableSet<String>> = lazy { mutableSetOf() }

    /**
     * Starts at 0, so the first buildTrackData call always passes the one-day check and fills the
     * version names.
     */
    private var lastUploadTime = 0L

    /**
     * The three cached version names are written only by buildTrackData's refresh and are added to
     * every event.
     */
    private var assistantPackage = ""

    private var launcherPackage = ""

    private var systemUiPackage = ""

    val contentUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.umsTrack/")

    /**
     * Held in a field because SharedPreferences keeps only weak references to its change
     * listeners, so a listener with no other reference could be collected.
     */
    private val eventFilterListener = TrackEventFilterListener()

    init {
        // If the preferences cannot be opened, the error is logged, prefs stays null, no listener
        // is registered, and the filter set stays as it is.
        var prefs: SharedPreferences? = null
        try {
            prefs = UmsEnv.getApplicationContext()
                .getSharedPreferences("config", Context.MODE_PRIVATE)
        } catch (exception: Throwable) {
            LogUtils2.error("Prefs", "getPrefs error: $exception")
        }

        prefs?.registerOnSharedPreferenceChangeListener(eventFilterListener)
    }

    /**
     * The lazy builds the set on first use and then hands out the same mutable instance on every
     * call.
     */
    fun getFilteredEvents() = filteredEvents.value

    @JvmStatic
    fun buildTrackData(data: Map<String, String>): LinkedHashMap<String, String> {
        // Works on a copy, so the caller's map is never changed; insertion order keeps the
        // caller's keys first, followed by any keys added here.
        val linkedHashMap = LinkedHashMap(data)
        // A missing or empty timestamp becomes the current epoch milliseconds, while a non-empty
        // caller value is kept as given.
        if (linkedHashMap["upload_timestamp"].isNullOrEmpty()) {
            linkedHashMap["upload_timestamp"] = System.currentTimeMillis().toString()
        }
        // version names are refreshed at most once a day
        val currentTimeMillis = System.currentTimeMillis()
        // 86,400,000 ms is one day. For example, with lastUploadTime at 1,000, a call at
        // 86,400,500 differs by 86,399,500 and keeps the cached names, while a call at 86,401,001
        // refreshes them.
        if (currentTimeMillis - lastUploadTime > 86_400_000) {
            lastUploadTime = currentTimeMillis
            assistantPackage = ApplicationUtil.getVersionName("com.coloros.assistantscreen")
            launcherPackage = ApplicationUtil.getVersionName("com.android.launcher")
            systemUiPackage = ApplicationUtil.getVersionName("com.android.systemui")
        }


        // These puts replace any caller entries that use the same three keys.
        linkedHashMap["assit"] = assistantPackage
        linkedHashMap["lau"] = launcherPackage
        linkedHashMap["sui"] = systemUiPackage
        return linkedHashMap
    }

    /**
     * upload business events.
     *
     * @param eventId its id.
     * @param data    upload data.
     */
    @JvmStatic
    fun uploadBusinessEvent(context: Context, eventId: String, data: Map<String, String>) {
        LogUtils2.debug("TrackUtil", "upload business events.")
        // The filter runs before buildTrackData, so a filtered event neither builds data nor
        // triggers a version refresh.
        if (getFilteredEvents().contains(eventId)) {
            LogUtils2.debug("TrackUtil", "This event $eventId needs to be filtered and not upload.")
            return
        }
        // The Boolean result of onCommon is discarded for business events.
        OplusTrack.onCommon(
            context, "0", "business_tag",
            eventId, buildTrackData(data)
        )
    }

    /**
     * upload ubiquitous service system events.
     *
     * @param eventId its id.
     * @param data    upload data.
     * @return false if the event is filtered, otherwise the upload result.
     */
    @JvmStatic
    fun uploadUbiquitousEvent(context: Context, eventId: String, data: Map<String, String>): Boolean {
        LogUtils2.debug("TrackUtil", "upload ubiquitous service system events.")
        if (getFilteredEvents().contains(eventId)) {
            LogUtils2.debug("TrackUtil", "This event $eventId needs to be filtered and not upload.")
            return false
        }
        // A true or false result here comes straight from onCommon; false is also returned above
        // for filtered events.
        return OplusTrack.onCommon(
            context,
            "0",
            "event_tag",
            eventId,
            buildTrackData(data)
        )
    }

    /**
     * upload ubiquitous service system events under the given log tag.
     */
    @JvmStatic
    fun uploadUbiquitousEventWithTag(context: Context, logTag: String, eventId: String, data: Map<String, String>): Boolean {
        if (getFilteredEvents().contains(eventId)) {
            LogUtils2.debug("TrackUtil", "This event $eventId needs to be filtered and not upload.")
            return false
        }
        return OplusTrack.onCommon(context, "0", logTag, eventId, buildTrackData(data))
    }

    /**
     * upload business events under the given log tag.
     */
    @JvmStatic
    fun uploadBusinessEventWithTag(context: Context, logTag: String, eventId: String, data: Map<String, String>) {
        if (getFilteredEvents().contains(eventId)) {
            LogUtils2.debug("TrackUtil", "This event $eventId needs to be filtered and not upload.")
            return
        }
        OplusTrack.onCommon(context, "0", logTag, eventId, buildTrackData(data))
    }

    /**
     * Alias for uploadUbiquitousEvent, returning its result.
     */
    @JvmStatic
    fun trackEvent(context: Context, eventId: String, data: Map<String, String>) = uploadUbiquitousEvent(context, eventId, data)

    @JvmStatic
    fun trackBusinessEvent(context: Context, eventId: String, data: Map<String, String>) =
        uploadBusinessEvent(context, eventId, data)

    /**
     * Hands the event to UmsTrackProvider's "track" call on the cached pool.
     */
    @JvmStatic
    fun uploadTrackData(logTag: String, eventId: String, data: Map<String, String>) =
        ThreadPools.execute2(TrackUploadTask(data, logTag, eventId))

    /**
     * Each call launches on a new IO scope that nothing cancels; runCatching swallows any
     * exception and the upload result is dropped.
     */
    @JvmStatic
    fun uploadTrackIO(context: Context, eventId: String, data: Map<String, String>) {
        CoroutineScope(Dispatchers.IO).launch {
            kotlin.runCatching {
                uploadUbiquitousEvent(context, eventId, data)
            }
        }
    }
}
