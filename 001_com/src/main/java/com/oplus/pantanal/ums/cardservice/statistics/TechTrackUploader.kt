/*
 * Reports a tracking event without blocking the caller. It copies the given map, adds the upload
 * time in milliseconds, and sends it to the track content provider on an IO coroutine, logging any
 * failure instead of throwing it.
 */
package com.oplus.pantanal.ums.cardservice.statistics

import android.content.Context
import activityresult.ErrorLogger
import com.oplus.pantanal.track.TrackReporter
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TechTrackUploader {
	@JvmStatic
	fun uploadTechTrack(context: Context, eventId: String, data: LinkedHashMap<String, String>?) {
		// A new scope is created for each call and is not tied to any lifecycle, so the caller
		// returns at once and nothing waits on or cancels the work.
		CoroutineScope(Dispatchers.IO).launch {
			try {
				// toMutableMap copies the map, so the upload timestamp is never written into the
				// caller's map. When data is null, null is reported.
				val uploadData = data?.toMutableMap()
				uploadData?.put("upload_timestamp", System.currentTimeMillis().toString())
				val tackInfoMap = uploadData?.toMap()
				TrackReporter.report(context, "content://com.oplus.pantanal.ums.track/technology", "event_tag", eventId, tackInfoMap)
				val buffer =
					StringBuilder()
						.append("uploadTechTrack success, eventId: ")
						.append(eventId)
						.append(", mutableMap: ")
						.append(uploadData)
						.toString()
				DebugLog.debug("StatisticsTrackUtil", buffer.toString())
			} catch (e: Throwable) {
				// Any exception, including one from TrackReporter, ends up here and is only
				// logged.
				ErrorLogger.logError("uploadTechTrack error, msg: ", e.message, "StatisticsTrackUtil")
			}
		}
	}
}
