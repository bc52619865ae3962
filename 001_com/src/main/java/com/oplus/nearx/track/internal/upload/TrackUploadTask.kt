/*
 * Runs a paged loop over one event table. Each page is read after the last row handled, decrypted,
 * rebuilt with the head fields set at upload time, posted as one JSON array, and deleted only once
 * both the HTTP status and the body's "code" report success. The table is chosen once, at
 * construction, from the upload and network type, and the companion's buildEventJson is shared
 * with the single-bean task.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.BalanceEventProcessor
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads the stored events of one upload type, data type and network of an app id, a page of the
 * app's upload count at a time: business events to its upload host, technical ones to its technical
 * host, each with the global backup host when it fails. A page the server takes (code 200) is
 * removed and counted as uploaded in the balance; a failed page stops the task and stays stored.
 */
class TrackUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    netType: EventNetType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfig
) {
    /**
     * Realtime ignores the network type; hash and every other upload type split into a wifi and an
     * all-net table. HASH on NET_TYPE_WIFI picks TrackEventHashWifi, and TIMING on a non-wifi type
     * picks TrackEventAllNet.
     */
    private val table: Class<*> = when {
        uploadType == UploadType.REALTIME.value -> TrackEventRealTime::class.java
        uploadType == UploadType.HASH.value && netType == EventNetType.NET_TYPE_WIFI -> TrackEventHashWifi::class.java
        uploadType == UploadType.HASH.value -> TrackEventHashAllNet::class.java
        netType == EventNetType.NET_TYPE_WIFI -> TrackEventWifi::class.java
        else -> TrackEventAllNet::class.java
    }

    fun start() {
        // Only DataType.BIZ counts as business; every other data type goes to the technical host
        // and backup.
        val isBiz = dataType == DataType.BIZ.value
        val url = if (isBiz) remoteConfigManager.bizUploadHost else remoteConfigManager.techUploadHost
        val backUrl = if (isBiz) RemoteGlobalConfigManager.bizBackupUrl else RemoteGlobalConfigManager.techBackupUrl
        if (!remoteConfigManager.enableUploadTrack) {
            LogHelper.logger.d("TrackUploadTask", "appId[$appId] dataType[$dataType] enableUploadTrack is false")
            return
        }
        // One usable host is enough: with only the backup set, every page goes straight to it.
        if (url.isBlank() && backUrl.isBlank()) {
            LogHelper.logger.w("TrackUpload", "appId[$appId] dataType[$dataType] uploadHost&&backupHost is null or blank")
            return
        }
        val api = ContextManager.getTrackApi(appId)
        // The page size comes from this app id's cloud config, read through its track api.
        val limit = api.remoteConfigManager.cloudConfig.appConfig.uploadIntervalCount
        val request = TrackUploadRequest(appId)
        var lastId = 0L
        while (true) {
            // The query takes the next start id, the page size, the data type and a fixed 1; a
            // null result ends the task.
            val events = trackEventDao.queryEvents(lastId, limit, dataType, 1, table) ?: return
            // The next page starts past this page's last row: a page ending at _id 57 makes the
            // next query start at 58.
            lastId = events.last()._id + 1
            var postTime = 0L
            // The callback sets postTime; the page is built right after, so a callback that
            // arrives later leaves postTime at 0 for this page.
            NtpHelper.getNtpTime { time, _ -> postTime = time }
            val array = JSONArray()
            // Rows that fail to decrypt or parse are left out of the array but stay in events, so
            // they are removed with the page when it succeeds.
            events.forEach { event ->
                AESUtils.decryptWithBase64(event.data, api.secretManager.getAesKey())
                    ?.let { buildEventJson(appId, postTime, it) }?.let { array.put(it) }
            }
            val content = array.toString()
            // The retry on the backup happens only when both hosts are set, since a blank primary
            // has already sent to the backup.
            var response = if (url.isBlank()) request.sendRequest(backUrl, content) else request.sendRequest(url, content)
            if (!response.isSuccess() && url.isNotBlank() && backUrl.isNotBlank()) {
                response = request.sendRequest(backUrl, content)
            }
            // An unreadable body or a missing code becomes -1, which counts as failure.
            val code = runCatching { JSONObject(String(response.body, Charsets.UTF_8)).optInt("code", -1) }.getOrDefault(-1)
            LogHelper.logger.i("TrackUpload", "appId=[$appId] uploadType=[$uploadType] dataType=[$dataType] size=[${events.size}] result=[code:${response.code}, body code:$code]")
            // Stopping here keeps the failed page stored and leaves later pages for a later run.
            if (!response.isSuccess() || code != 200) return
            // Removal comes before the balance update, so the balance counts only pages already
            // gone from the table.
            trackEventDao.removeEvents(events)
            if (remoteConfigManager.balanceSwitch && isBiz) {
                val balanceManager = api.balanceManager
                // The balance work runs on the balance manager's executor, and the upload loop
                // doesn't wait for it. It gets the event time of every row in the page, including
                // rows left out of the array.
                balanceManager.executor.execute(BalanceEventProcessor(BalanceEvent.obtain().apply {
                    this.uploadType = this@TrackUploadTask.uploadType
                    uploadTimestamps = events.map { it.eventTime }
                }, balanceManager))
            }
            // A short page means the table is drained, while a full one loops again: a limit of
            // 100 with 250 rows gives pages of 100, 100 and 50.
            if (events.size < limit) return
        }
    }

    companion object {
        /**
         * One stored event ({"head", "body"}) as it is uploaded: its head gets the fields that are
         * filled at upload time (ids, access, region, post time), as its event rule's head switch allows.
         */
        @JvmStatic
        fun buildEventJson(appId: Long, postTime: Long, json: String, headSwitch: Long? = null): JSONObject? = runCatching {
            // A parse error in json, or a throw from fillBaseFields, makes the whole result null,
            // which drops the event from the upload.
            val event = JSONObject(json)
            val body = event.optJSONObject("body")
            // A given headSwitch wins. Otherwise the rule key is the body's "$event_group" and
            // "$event_id" joined by "_", so group "pay" and id "click" look up "pay_click"; no
            // matching rule or switch gives 0.
            val switch = headSwitch ?: ContextManager.getTrackApi(appId).remoteConfigManager.cloudConfig.eventRules[
                body?.optString("\$event_group") + "_" + body?.optString("\$event_id")]?.headSwitch ?: 0L
            // A missing head is created and attached first, so the filled fields always end up in
            // the returned event.
            TrackParseUtil.fillBaseFields(appId, event.optJSONObject("head") ?: JSONObject().also { event.put("head", it) },
                postTime, switch)
            event
        }.onFailure { LogHelper.logger.d("TrackUploadTask", "buildEventJson error=$it") }.getOrNull()
    }
}
