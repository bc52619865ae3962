/*
 * Releases cached real-time events without any rule check: it reads them from trackEventDao in
 * pages of 100, sets each page's cache status to 1 under the BIZ data type, and passes the type id
 * and page to recordBalance. Once the paging stops, it always posts a message with what 500 to the
 * app's upload worker, even when nothing was found.
 */
package com.oplus.nearx.track

import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TypeIdUtils

internal class EventRuleErrorTask(private val api: TrackApi) : () -> Unit {

    override fun invoke() {
        api.recorder.value.apply {
            // If this runs on the main looper's thread, it only logs and returns: nothing is
            // updated and the worker gets no message, so callers must post this task to a
            // background thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LogHelper.logger.d(
                    "TrackRecord",
                    "appId=$appId, updateEventCacheStatusWhenEventRuleError should not run on main thread!"
                )
                return
            }
            val startTime = System.currentTimeMillis()
            var lastId = 0L
            do {
                // Each query starts at lastId, which begins at 0, and asks for at most 100 rows;
                // an empty or null result ends the loop at once.
                val caches = trackEventDao.queryEventsAnyType(
                    lastId, 100, 0,
                    TrackEventRealTime::class.java
                )
                if (caches.isNullOrEmpty()) {
                    LogHelper.logger.d(
                        "TrackRecord",
                        "appId=$appId, updateEventCacheStatusWhenEventRuleError queryEvent return empty data"
                    )
                    break
                }
                val typeId = TypeIdUtils.getTypeId(TrackEventRealTime::class.java)
                val currentTime = System.currentTimeMillis()
                val ids = ArrayList<Long>()
                caches.forEach { ids.add(it._id) }
                val updateCount = trackEventDao.updateEventCacheStatus(
                    ids,
                    1,
                    DataType.BIZ.value,
                    TrackEventRealTime::class.java
                )
                LogHelper.logger.d(
                    "TrackRecord",
                    "appId=$appId, trackEventDao updateEventCacheStatusWhenEventRuleError event size=[${caches.size}], really updateSize=[$updateCount]"
                )
                recordBalance(typeId, caches)
                // Moves the cursor past the last row, assuming rows come back in ascending _id
                // order. For example, a full page ending at _id 250 makes the next query start at
                // 251, while a page of 37 rows ends the loop.
                lastId = caches.last()._id + 1
            } while (caches.size >= 100)
            // notify the upload worker
            val worker = (ContextManager.getTrackApi(appId).getUploadManager() as TrackUploadManager).worker
            // The message carries the worker's app id, narrowed to Int, in arg1.
            val message = Message.obtain()
            message.what = 500
            message.arg1 = worker.appId.toInt()
            worker.sendMessage(message)
            LogHelper.logger.d(
                "TrackRecord",
                "appId=$appId, updateEventCacheStatusWhenEventRuleError consume times=[${(System.currentTimeMillis() - startTime)}]"
            )
        }
    }
}
