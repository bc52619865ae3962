/*
 * Routes upload requests for one appId to network tasks, to the two worker handlers, or to a
 * content-provider call when this process may not upload. Every flush entry point checks canUpload
 * first, then allowUploadInProcess, and only then starts TrackUploadTask instances. Each task is
 * keyed by upload type, data type and network type. Single beans are either posted as Message
 * objects to the realtime or batch worker, or uploaded synchronously by uploadWithTrackBean. That
 * method makes up to three attempts against a primary host and a backup host. Both workers are
 * created with this manager, and every task shares the same DAO and remote config.
 */
package com.oplus.nearx.track.internal.upload

import android.content.Context
import android.os.Bundle
import android.os.Message
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.BalanceEventProcessor
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.DebugOnlyRunner
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackProviderContract
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.upload.worker.BatchUploadWorker
import com.oplus.nearx.track.internal.upload.worker.RealtimeUploadWorker
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.NetworkUtil2
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves one appId. The DAO and remote config passed here are handed unchanged to
 * every TrackUploadTask this class starts.
 */
class TrackUploadManager(
    val appId: Long, private val trackEventDao: TrackEventDao,
    remoteConfigManager: RemoteAppConfigManager
) : BaseUploadManager {
    /**
     * Kept under the RemoteConfig type, so only members declared there are used below: hosts,
     * intervals, enableUploadTrack and balanceSwitch.
     */
    private val remoteConfigManager: RemoteConfig = remoteConfigManager
    /**
     * Both workers receive this manager as their second argument, so they can call back into it.
     */
    private val batchWorker: BatchUploadWorker = BatchUploadWorker(appId, this)
    val worker: BatchUploadWorker get() = batchWorker
    private val realtimeWorker: RealtimeUploadWorker = RealtimeUploadWorker(appId, this)
    /**
     * Read once at construction. All three content-provider calls in this class use this context's
     * contentResolver.
     */
    private val context: Context = GlobalConfigHelper.context

    /**
     * canUpload must pass before allowUploadInProcess, because the latter forwards a "flush" call
     * to the provider as a side effect. The forwarded call carries only appId, not uploadType or
     * dataType.
     */
    override fun flush(uploadType: Int, dataType: Int) {
        Logger.debug(
            LogHelper.logger,
            "TrackUploadManager",
            "appId=[$appId] dataType=[$dataType] " +
                    "flush isMainProcess=${ProcessUtil.isMainProcess()}" +
                    ", enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}, uploadType=$uploadType",
            12
        )
        if (!canUpload()) return
        if (!allowUploadInProcess()) {
            return
        }
        when {
            // REALTIME starts only the realtime all-network task. Unlike HASH and TIMING, it does
            // not call realtimeWorker.flush and starts no wifi task.
            uploadType == UploadType.REALTIME.value -> flushRealtime(dataType)
            uploadType == UploadType.HASH.value -> {
                // realtimeWorker.flush runs before the batch tasks start. The all-network task
                // always starts, and the wifi task starts only while on wifi, for example one task
                // on mobile data and two on wifi.
                realtimeWorker.flush(dataType)
                TrackUploadTask(
                    appId,
                    UploadType.HASH.value,
                    dataType,
                    EventNetType.NET_TYPE_ALL_NET,
                    trackEventDao,
                    remoteConfigManager
                ).start()
                if (NetworkUtil2.isWifi()) {
                    TrackUploadTask(
                        appId,
                        UploadType.HASH.value,
                        dataType,
                        EventNetType.NET_TYPE_WIFI,
                        trackEventDao,
                        remoteConfigManager
                    ).start()
                }
            }
            uploadType == UploadType.TIMING.value -> {
                // Same shape as the HASH branch, with TIMING as the task's upload type.
                realtimeWorker.flush(dataType)
                TrackUploadTask(
                    appId,
                    UploadType.TIMING.value,
                    dataType,
                    EventNetType.NET_TYPE_ALL_NET,
                    trackEventDao,
                    remoteConfigManager
                ).start()
                if (NetworkUtil2.isWifi()) {
                    TrackUploadTask(
                        appId,
                        UploadType.TIMING.value,
                        dataType,
                        EventNetType.NET_TYPE_WIFI,
                        trackEventDao,
                        remoteConfigManager
                    ).start()
                }
            }
            else ->
                Logger.warn(
                    LogHelper.logger, "TrackUploadManager",
                    "uploadType=[$uploadType] is error", null, 12
                )
        }
    }

    /**
     * Does not call canUpload. In the upload process it only posts a message, with the bean in obj
     * and appId in arg1: code 20 to the realtime worker for REALTIME beans, code 10 to the batch
     * worker for any other upload type.
     */
    override fun flushWithTrackBean(trackBean: TrackBean) {
        if (GlobalConfigHelper.enableUploadProcess) {
            if (trackBean.upload_type == UploadType.REALTIME.value) {
                val normalMsg = Message.obtain().apply {
                    what = 20
                    obj = trackBean
                    arg1 = appId.toInt()
                }
                realtimeWorker.sendMessage(normalMsg)
            } else {
                batchWorker.sendMessage(Message.obtain().apply {
                    what = 10
                    obj = trackBean
                    arg1 = appId.toInt()
                })
            }
        } else {
            Logger.debug(
                LogHelper.logger,
                "TrackUploadManager",
                "appId=[$appId] flushWithTrackBeanRemote trackBean=$trackBean" +
                        " enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}",
                12
            )
            val e: Throwable?
            val retO = runCatching {
                context.contentResolver.call(
                    TrackProviderContract.CONTENT_URI, "flushWithTrackBean", null, Bundle().apply {
                        putLong("appId", appId)
                        putString(
                            "trackBean",
                            TrackBean.toJsonObject(trackBean).toString()
                        )
                    })
            }
            e = retO.exceptionOrNull()
            if (e != null) {
                Logger.error(
                    LogHelper.logger,
                    "TrackUploadManager",
                    "appId=[$appId] trackBean=[$trackBean] flushWithTrackBeanRemote: error=$e",
                    null,
                    12
                )
            }
        }
    }

    /**
     * Runs the whole upload on the calling thread, including up to three network round trips. It
     * checks canUpload but not allowUploadInProcess.
     */
    override fun uploadWithTrackBean(trackBean: TrackBean) {
        Logger.debug(
            LogHelper.logger,
            "TrackUploadManager",
            "appId=[$appId] trackBean=[$trackBean]" +
                    " uploadWithTrackBean isMainProcess=${ProcessUtil.isMainProcess()}, " +
                    "enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}",
            12
        )
        if (!canUpload()) return
        val dataType = trackBean.data_type
        // Data types other than BIZ and TECH get empty primary and backup URLs. Those fail the
        // blank check below, so nothing is sent for them.
        val url = when (dataType) {
            DataType.BIZ.value -> remoteConfigManager.bizUploadHost
            DataType.TECH.value -> remoteConfigManager.techUploadHost
            else -> ""
        }
        val backUrl = when (dataType) {
            DataType.BIZ.value -> RemoteGlobalConfigManager.bizBackupUrl
            DataType.TECH.value -> RemoteGlobalConfigManager.techBackupUrl
            else -> ""
        }
        // The task is built before the checks, but only its JSON builder, request object, balance
        // manager and try counter are used. start() is never called on it.
        val task =
            TrackUploadWithTrackBeanTask(appId, url, backUrl, trackBean, remoteConfigManager)
        // When enableUploadTrack is false nothing is uploaded and only a debug line is logged.
        if (!remoteConfigManager.enableUploadTrack) {
            Logger.debug(
                LogHelper.logger,
                "TrackUploadWithTrackBeanTask",
                "appId[$appId] dataType[${trackBean.data_type}] enableUploadTrack is false",
                12
            )
        } else if (url.isNullOrBlank() && backUrl.isNullOrBlank()) {
            Logger.error(
                LogHelper.logger,
                "TrackUpload",
                "appId[$appId] dataType[${trackBean.data_type}] uploadHost&&backupHost is null or blank",
                null,
                12
            )
        } else {
            // Loads the global config on demand before the first request if it has not been loaded
            // yet.
            if (GlobalConfigHelper.configProvider.getConfig() == null) {
                GlobalConfigHelper.configProvider.loadConfig()
            }
            task.uploadTryCount = 0
            // At most three attempts. A confirmed success breaks out early, and three failures end
            // the loop with no re-queue or store in this method.
            while (task.uploadTryCount < 3) {
                var currentTime = 0L
                // currentTime starts at 0 and takes whatever value the callback has written by the
                // time buildEventJson reads it.
                NtpHelper.getNtpTime { time, _ ->
                    currentTime = time
                }
                val jsonResStr = StringBuilder()
                val jsonArray = JSONArray()
                // The event JSON is rebuilt on every attempt. If buildEventJson returns null or
                // throws, the array stays empty and "[]" is still sent.
                val realTimeJsonStr = TrackParseUtil.buildTrackEventJson(appId, trackBean).toString()
                try {
                    val jsonObj = task.buildEventJson(currentTime, realTimeJsonStr)
                    if (jsonObj != null) {
                        jsonArray.put(jsonObj)
                    }
                } catch (e: Exception) {
                    Logger.error(
                        LogHelper.logger,
                        "TrackUploadWithTrackBeanTask",
                        LogHelper.getStackTraceString(e),
                        null,
                        12
                    )
                }
                // If the primary URL is blank, only the backup is used. Otherwise the backup is
                // tried only when the primary response is not isSuccess and a backup exists. If
                // the primary fails and there is no backup, the failed primary response drives the
                // retry.
                val res = if (url.isNullOrBlank()) {
                    task.uploadRequest.sendRequest(backUrl, jsonArray.toString())
                } else {
                    val r: TrackResponse = task.uploadRequest.sendRequest(url, jsonArray.toString())
                    if (!r.isSuccess() && !backUrl.isNullOrBlank()) {
                        task.uploadRequest.sendRequest(backUrl, jsonArray.toString())
                    } else {
                        r
                    }
                }

                // The body is decoded as UTF-8 no matter which host answered.
                jsonResStr.append(String(res.body, Charsets.UTF_8))
                var isUploadSuccess = false
                try {
                    // Success needs both a transport-level isSuccess and a JSON "code" field equal
                    // to 200. For example, {"code":500}, a missing code or a non-numeric code all
                    // leave isUploadSuccess false and cause another attempt. A non-JSON body
                    // throws, is logged by the outer catch, and counts as failure.
                    if (res.isSuccess()) {
                        val jsonResponse = JSONObject(jsonResStr.toString())
                        isUploadSuccess = try {
                            !jsonResponse.isNull("code") && jsonResponse.opt("code") != null &&
                                    jsonResponse.getInt("code") == 200
                        } catch (e: JSONException) {
                            false
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(
                        LogHelper.logger,
                        "TrackUploadWithTrackBeanTask",
                        LogHelper.getStackTraceString(e),
                        null,
                        12
                    )
                }
                var logResult = "appId=[$appId], trackBean=[$trackBean]" +
                        ", result=[code:${res.code}"
                // The message is appended through DebugOnlyRunner, so whether it is in
                // logResult at the Logger.info call depends on when that callback runs.
                DebugOnlyRunner.execute { logResult += ", msg: ${res.message}" }
                Logger.info(
                    LogHelper.logger,
                    "TrackUpload",
                    logResult
                )
                // The counter is reset to 0 before break, so the task object holds 0 after a
                // success.
                if (isUploadSuccess) {
                    // A balance event with this one event time is reported only when the balance switch
                    // is on, and only after a confirmed success.
                    if (remoteConfigManager.balanceSwitch) {
                        task.balanceManager.executor.execute(
                            BalanceEventProcessor(
                                BalanceEvent.obtain().apply {
                                    uploadType = trackBean.upload_type
                                    uploadTimestamps = arrayListOf(trackBean.event_time)
                                },
                                task.balanceManager
                            )
                        )
                    }
                    task.uploadTryCount = 0
                    break
                }
                // The counter rises only on failure. After the third increment the while condition
                // ends the loop.
                task.uploadTryCount++
                Logger.debug(
                    LogHelper.logger,
                    "TrackUpload",
                    "appId[$appId] uploadTryCount[${task.uploadTryCount}] upload fail, and go on to upload",
                    12
                )
            }
        }
    }

    /**
     * Flushes every non-realtime event, BIZ first and then TECH. On wifi this starts up to eight
     * tasks in total. Realtime tasks are not started here.
     */
    override fun flushAll() {
        Logger.debug(
            LogHelper.logger,
            "TrackUploadManager",
            "appId=[$appId] flushAll isMainProcess=${ProcessUtil.isMainProcess()}" +
                    ", enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}",
            12
        )
        if (!canUpload()) return
        if (!allowUploadInProcess()) {
            return
        }
        flushNonRealtime(DataType.BIZ.value)
        flushNonRealtime(DataType.TECH.value)
    }

    /**
     * Starts only realtime tasks, one per data type, with the same guards as flush.
     */
    override fun flushCache() {
        Logger.debug(
            LogHelper.logger,
            "TrackUploadManager",
            "appId=[$appId] " +
                    "flushCache isMainProcess=${ProcessUtil.isMainProcess()}" +
                    ", enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}",
            12
        )
        if (!canUpload()) return
        if (!allowUploadInProcess()) {
            return
        }
        flushRealtime(DataType.BIZ.value)
        flushRealtime(DataType.TECH.value)
    }

    /**
     * Has no network or process guard. It only posts code 400, carrying appId, to the batch
     * worker.
     */
    override fun flushBatch() {
        batchWorker.sendMessage(Message.obtain().apply {
            what = 400
            arg1 = appId.toInt()
        })
    }

    /**
     * count is used only in the log lines and the remote call. Locally it does not affect
     * scheduling.
     */
    override fun flushChecked(
        count: Int,
        uploadType: Int,
        dataType: Int
    ) {
        Logger.debug(
            LogHelper.logger,
            "TrackUploadManager",
            "appId=[$appId] flushChecked count=$count" +
                    ", uploadType=$uploadType, dataType=$dataType" +
                    ", enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}",
            12
        )
        if (GlobalConfigHelper.enableUploadProcess) {
            if (uploadType == UploadType.REALTIME.value) {
                // REALTIME flushes the realtime worker right away, with no delay.
                realtimeWorker.flush(dataType)
            } else {
                // message codes differ per upload type and data type (biz / tech)
                when {
                    uploadType == UploadType.HASH.value -> {
                        // HASH uses hashUploadIntervalTime as the post delay, and every other
                        // upload type uses uploadIntervalTime. The data type is passed in arg2 as
                        // well as being folded into the message code.
                        val delay = remoteConfigManager.hashUploadIntervalTime
                        batchWorker.sendMessageDelayed(
                            Message.obtain().apply {
                                // BIZ maps to 301 and any other data type to 311. For example,
                                // HASH with TECH posts 311.
                                what = if (dataType == DataType.BIZ.value) {
                                    301
                                } else {
                                    311
                                }
                                arg1 = appId.toInt()
                                arg2 = dataType
                            }, delay
                        )
                    }
                    else -> {
                        val delay = remoteConfigManager.uploadIntervalTime
                        batchWorker.sendMessageDelayed(
                            Message.obtain().apply {
                                // Same selection for the non-HASH path: BIZ gives 101, and
                                // anything else gives 111.
                                what = if (dataType == DataType.BIZ.value) {
                                    101
                                } else {
                                    111
                                }
                                arg1 = appId.toInt()
                                arg2 = dataType
                            }, delay
                        )
                    }
                }
            }
        } else {
            Logger.debug(
                LogHelper.logger,
                "TrackUploadManager",
                "appId=[$appId] flushCheckRemote count=$count, " +
                        "uploadType=$uploadType, dataType=$dataType" +
                        " enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}",
                12
            )
            // In a non-upload process, the same four values are sent to the provider's
            // "flushCheck" method under the keys appId, num, uploadType and dataType. Failures are
            // logged at debug level only.
            runCatching {
                context.contentResolver.call(TrackProviderContract.CONTENT_URI, "flushCheck", null, Bundle().apply {
                    putLong("appId", appId)
                    putInt("num", count)
                    putInt("uploadType", uploadType)
                    putInt("dataType", dataType)
                })
            }.exceptionOrNull()?.let {
                Logger.debug(
                    LogHelper.logger,
                    "TrackUploadManager",
                    "appId=[$appId] dataType=[$dataType] flushCheckRemote: error=$it",
                    12
                )
            }
        }
    }

    /**
     * 是否允许在当前进程中执行上传
     */
    private fun allowUploadInProcess(): Boolean {
        // Returning false makes the caller stop after forwarding. The upload then happens wherever
        // the provider handles "flush", and true means this process runs the tasks itself.
        if (!GlobalConfigHelper.enableUploadProcess) {
            val appId = this.appId
            Logger.debug(
                LogHelper.logger,
                "TrackUploadManager",
                "appId=[$appId] not allow upload in this process, " +
                        "it will be execute in main process",
                12
            )
            Logger.debug(
                LogHelper.logger,
                "TrackUploadManager",
                "appId=[$appId] flushRemote",
                12
            )
            // Any exception from the provider call is caught and logged, and false is still
            // returned.
            val e: Throwable?
            val retO = runCatching {
                context.contentResolver.call(TrackProviderContract.CONTENT_URI, "flush", null, Bundle().apply {
                    putLong("appId", appId)
                })
            }
            e = retO.exceptionOrNull()
            if (e != null) {
                Logger.debug(
                    LogHelper.logger,
                    "TrackUploadManager",
                    "appId=[$appId] flushRemote: error=$e",
                    12
                )
            }
            return false
        }
        return true
    }

    /**
     * 刷新"非实时"事件
     */
    private fun flushNonRealtime(dataType: Int) {
        // The realtime worker is flushed before the four possible tasks start: TIMING and HASH on
        // all networks, then both again on wifi only.
        realtimeWorker.flush(dataType)
        // 1. 上传"非实时"事件
        TrackUploadTask(
            appId,
            UploadType.TIMING.value,
            dataType,
            EventNetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).start()
        TrackUploadTask(
            appId,
            UploadType.HASH.value,
            dataType,
            EventNetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).start()

        // 2. 上传"wifi"网络下所有事件
        if (NetworkUtil2.isWifi()) {
            TrackUploadTask(
                appId,
                UploadType.TIMING.value,
                dataType,
                EventNetType.NET_TYPE_WIFI,
                trackEventDao,
                remoteConfigManager
            ).start()
            TrackUploadTask(
                appId,
                UploadType.HASH.value,
                dataType,
                EventNetType.NET_TYPE_WIFI,
                trackEventDao,
                remoteConfigManager
            ).start()
        }
    }

    /**
     * 刷新"实时"事件
     */
    private fun flushRealtime(dataType: Int) {
        // Only one all-network realtime task starts. There is no wifi variant and no
        // realtimeWorker.flush here.
        TrackUploadTask(
            appId,
            UploadType.REALTIME.value,
            dataType,
            EventNetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).start()
    }

    /**
     * Delegates to NetworkUtil2.isCanUpload with the global context and logs only when upload is
     * refused.
     */
    private fun canUpload(): Boolean {
        val canUpload = NetworkUtil2.isCanUpload(
            GlobalConfigHelper.context
        )
        if (!canUpload) {
            Logger.debug(
                LogHelper.logger,
                "UploadTaskStart",
                "appId=[$appId], flush isCanUpload:$canUpload",
                12
            )
        }
        return canUpload
    }
}
