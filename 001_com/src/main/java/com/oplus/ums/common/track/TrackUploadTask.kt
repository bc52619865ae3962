/*
 * Runnable that carries one event to another process: it opens an unstable client for
 * TrackUtil.contentUri, packs the tag, event id and the data from buildTrackData (serialised to
 * JSON) into a Bundle, and invokes the provider's "track" method. Any exception is caught and
 * logged rather than thrown to the pool.
 */
package com.oplus.ums.common.track

import android.os.Bundle
import com.google.gson.Gson
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

/**
 * Sends one event through UmsTrackProvider's call("track") instead of calling the tracking SDK
 * directly.
 */
class TrackUploadTask(
    private val data: Map<String, String>,
    private val logTag: String,
    private val eventId: String,
) : Runnable {

    override fun run() {
        kotlin.runCatching {
            // When nothing answers the URI, the task returns quietly without logging anything.
            val client = UmsEnv.getApplicationContext().contentResolver.acquireUnstableContentProviderClient(TrackUtil.contentUri) ?: return
            client.use {
                val bundle = Bundle().apply {
                    putString("log_tag", logTag)
                    putString("event_id", eventId)
                    putString("log", Gson().toJson(TrackUtil.buildTrackData(data)))
                }
                client.call("track", null, bundle)
            }
        }.exceptionOrNull()?.let {
            LogUtils2.error("TrackUtil", "uploadTrackData error: $it")
        }
    }
}
