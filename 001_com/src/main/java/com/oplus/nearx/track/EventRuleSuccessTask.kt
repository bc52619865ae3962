/*
 * Sorts cached real-time events against the current event rules. It reads them from trackEventDao
 * in pages of 100 and decrypts each row with the app's AES key. From the JSON body it builds a
 * minimal TrackBean and gives each row a status. Rows with status 1 have their cache status set to
 * 1 and go to recordBalance. Rows with status -1 are deleted, and rows with status 0 are left in
 * place. After the last page, it posts a message with what 500 to the app's upload worker.
 */
package com.oplus.nearx.track

import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.record.filterTrackBean
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.ext.CryptoUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TypeIdUtils
import org.json.JSONObject

internal class EventRuleSuccessTask(private val api: TrackApi) : () -> Unit {

    override fun invoke() {
        api.recorder.value.apply {
            // On the main looper's thread it only logs and returns: no row is decrypted, changed
            // or removed, and no upload message is sent.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LogHelper.logger.d(
                    "TrackRecord",
                    "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess should not run on main thread!"
                )
                return
            }
            val startTime = System.currentTimeMillis()
            var lastId = 0L
            // Paging works as in the error task: it starts from lastId 0, asks for at most 100
            // rows, and stops on an empty page or on a page shorter than 100.
            do {
                val caches = trackEventDao.queryEventsAnyType(
                    lastId, 100, 0,
                    TrackEventRealTime::class.java
                )
                if (caches.isNullOrEmpty()) {
                    LogHelper.logger.d(
                        "TrackRecord",
                        "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess queryEvent return empty data"
                    )
                    break
                }
                val typeId = TypeIdUtils.getTypeId(TrackEventRealTime::class.java)
                val parseTime = System.currentTimeMillis()
                // 1: matches an event rule, -1: invalid or no matching rule, 0: left as it is
                val partitionedList = caches.groupBy { item ->
                    val key = ContextManager.getTrackApi(appId).secretManager.getAesKey()
                    // The key is fetched again for every row. A row whose decryption yields null
                    // or an empty string gets a null result and therefore status 0, so it stays
                    // cached untouched.
                    val decrypted = CryptoUtils.decrypt(item.encryptType, item.data, key)
                    val result: TrackBean? = if (!decrypted.isNullOrEmpty()) {
                        // A parse failure, such as malformed JSON, is logged and turned into a
                        // null result, so the row also keeps status 0 instead of being removed.
                        val parsed = runCatching {
                            val json = JSONObject(decrypted)
                            val headJson = json.optJSONObject("head")
                            val bodyJson = json.optJSONObject("body")
                            val eventGroup: String
                            val eventId: String
                            val trackType: Int
                            // If head or body is missing, the group and id are set to empty
                            // strings, which later gives the row status -1 and gets it deleted.
                            if (headJson != null && bodyJson != null) {
                                // When the body has a non-empty $event_access, it is removed from
                                // the body. It is copied into the head only if the head lacks that
                                // key.
                                val eventAccess = bodyJson.optString("\$event_access")
                                if (eventAccess.isNotEmpty()) {
                                    bodyJson.remove("\$event_access")
                                }
                                if (!headJson.has("\$event_access") && eventAccess.isNotEmpty()) {
                                    headJson.put("\$event_access", eventAccess)
                                }
                                // optString returns an empty string for a missing key, and optInt
                                // returns 0, so a body without event_group or event_id also ends
                                // up with status -1.
                                eventGroup = bodyJson.optString(TrackBean.getFieldKey(TrackBean::event_group.name))
                                eventId = bodyJson.optString(TrackBean.getFieldKey(TrackBean::event_id.name))
                                trackType = bodyJson.optInt(TrackBean.getFieldKey(TrackBean::track_type.name))
                            } else {
                                eventGroup = ""
                                eventId = ""
                                trackType = 1
                            }
                            TrackBean(event_group = eventGroup, event_id = eventId, track_type = trackType)
                        }
                        parsed.exceptionOrNull()?.let {
                            LogHelper.logger.e("TrackParseUtil", LogHelper.getStackTraceString(it))
                        }
                        parsed.getOrNull()
                    } else {
                        null
                    }
                    // The outcomes are: null result gives 0; empty group or id gives -1; both
                    // present but no cloud event rules gives 0; both present and filterTrackBean
                    // returns non-null gives 1; otherwise -1. For example, in a page of three
                    // rows, a matched row is updated, a row without a body is deleted, and an
                    // undecryptable row is kept.
                    var status = 0
                    if (result != null) {
                        if (result.event_group.isNotEmpty() && result.event_id.isNotEmpty()) {
                            // With an empty rule list no row is judged, so a row with a valid
                            // group and id stays at 0 and waits for a later run.
                            if (ContextManager.getTrackApi(appId).remoteConfigManager.cloudConfig.eventRules.isNotEmpty()) {
                                status = if (filterTrackBean(appId, result) != null) 1 else -1
                            }
                        } else {
                            status = -1
                        }
                    }
                    status
                }
                // Each status bucket is handled with one DAO call. Status 0 has no branch, so
                // those rows are neither updated nor removed.
                partitionedList.forEach { (status, list) ->
                    if (status == 1) {
                        val updateIds: MutableList<Long> = mutableListOf()
                        list.forEach { updateIds.add(it._id) }
                        val updateCount = trackEventDao.updateEventCacheStatus(
                            updateIds,
                            1,
                            DataType.BIZ.value,
                            TrackEventRealTime::class.java
                        )
                        LogHelper.logger.d(
                            "TrackRecord",
                            "appId=$appId, trackEventDao updateEventCacheStatusWhenEventRuleSuccess event size=[${list.size}], really updateSize=[$updateCount]"
                        )
                        recordBalance(typeId, list)
                    } else if (status == -1) {
                        // removeEvents receives the entity list itself rather than ids. The logged
                        // count shows how many rows were actually deleted.
                        val removeCount = trackEventDao.removeEvents(list)
                        LogHelper.logger.d(
                            "TrackRecord",
                            "appId=$appId, trackEventDao removeEvent event size=[${list.size}], really removeSize=[$removeCount]"
                        )
                    }
                }
                LogHelper.logger.d(
                    "TrackRecord",
                    "updateEventCacheStatusWhenEventRuleSuccess consume times=[${(System.currentTimeMillis() - parseTime)}]"
                )
                // The cursor moves past every row of the page, deleted ones included. The loop
                // ends on a page shorter than 100, so a full page always leads to one more query.
                lastId = caches.last()._id + 1
            } while (caches.size >= 100)
            // notify the upload worker
            val worker = (ContextManager.getTrackApi(appId).getUploadManager() as TrackUploadManager).worker
            // Like the error task, the message carries the worker's app id, narrowed to Int, in
            // arg1. It is sent even if no row changed.
            val message = Message.obtain()
            message.what = 500
            message.arg1 = worker.appId.toInt()
            worker.sendMessage(message)
            LogHelper.logger.d(
                "TrackRecord",
                "appId=$appId, updateEventCacheStatus consume times=[${(System.currentTimeMillis() - startTime)}]"
            )
        }
    }


}
