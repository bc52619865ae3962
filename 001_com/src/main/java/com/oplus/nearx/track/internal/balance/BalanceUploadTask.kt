/*
 * Uploads the stored balance completeness counts for one app and deletes them once the server
 * confirms. run stops early when neither the business host nor the global server URL is set, when
 * this process is not the upload process, or when all three completeness queries are empty.
 * Otherwise it builds a head/body JSON and posts it to the business host, falling back to the
 * global URL on failure. Only a JSON reply whose code is 200 counts as success. On success the
 * three queried lists are removed and the upload time is saved to the manager and to shared
 * preferences, where BalanceEventProcessor reads it to decide the next upload.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.DebugOnlyRunner
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.upload.request.BalanceUploadRequest
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * @Package com.oplus.nearx.track.internal.balance
 * @Description: 求和事件上报任务
 */
internal class BalanceUploadTask(
    val appId: Long,
    val balanceEventDao: BalanceEventDao,
    val remoteConfigManager: RemoteConfig,
    val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    /**
     * Both hosts are filled at the start of each run, so config changes take effect on the next
     * run.
     */
    var uploadHost = ""
    var backUploadHost = ""
    override fun run() {
        uploadHost = remoteConfigManager.getBizUploadHost()
        backUploadHost = RemoteGlobalConfigManager.serverUrl
        if (uploadHost.isBlank() && backUploadHost.isBlank()) {
            Logger.warn(LogHelper.logger, "TrackBalance", "appId[$appId] uploadHost and backUploadHost is blank", null, 12)
            return
        }
        if (!GlobalConfigHelper.isUpload) {
            Logger.debug(
                LogHelper.logger,
                "TrackBalance",
                "upload: appId[" + appId + "] current process isn't upload process",
                12
            )
            return
        }

        // The same three lists are later passed to removeBalance, so removal targets what was sent
        // rather than the result of a fresh query.
        val eventCompletenessList = balanceEventDao.queryBalanceCompleteness()
        val realEventCompletenessList = balanceEventDao.queryBalanceRealtimeCompleteness()
        val hashEventCompletenessList = balanceEventDao.queryBalanceHashCompleteness()

        // Returns only when all three are null or empty; if any one has data, all three are sent,
        // and the empty ones are still converted by BalanceUtils.
        if ((eventCompletenessList == null || eventCompletenessList.isEmpty())
            && (realEventCompletenessList == null || realEventCompletenessList.isEmpty())
            && (hashEventCompletenessList == null || hashEventCompletenessList.isEmpty())
        ) {
            Logger.warn(
                LogHelper.logger,
                "TrackBalance",
                "appId[$appId] balance data is null, don't upload",
                null,
                12
            )
            return
        }

        val entity = JSONObject()
        entity.put("event_completeness", BalanceUtils.toJsonArray(eventCompletenessList))
        entity.put("r_event_completeness", BalanceUtils.toJsonArray(realEventCompletenessList))
        entity.put("hash_event_completeness", BalanceUtils.toJsonArray(hashEventCompletenessList))
        val headJson = TrackParseUtil.packBalanceHead(appId, remoteConfigManager.getBalanceHeaderSwitch())

        val templateJson = JSONObject()
        templateJson.put("head", headJson)
        templateJson.put("body", entity)
        var response: TrackResponse

        var targetUrl: String

        // With no business host, the global URL is used alone. Otherwise the business host is
        // tried first and the global URL only after a failed response, if it is set. For example,
        // a failing business host with a blank global URL leaves that failed response as the
        // result.
        if (uploadHost.isBlank()) {
            DebugOnlyRunner.execute {
                Logger.debug(
                    LogHelper.logger, "TrackBalance",
                    "appId=[" + appId + "] globalDomain is not configured, use backUploadHost=" + backUploadHost,
                    12
                )
            }
            targetUrl = backUploadHost
            response =
                balanceUploadRequest.sendRequest(targetUrl, templateJson.toString())
        } else {
            targetUrl = uploadHost
            response =
                balanceUploadRequest.sendRequest(targetUrl, templateJson.toString())
            if (!response.isSuccess()) {
                DebugOnlyRunner.execute {
                    Logger.debug(
                        LogHelper.logger, "TrackBalance",
                        "appId[" + appId + "] balance uploadHost=" + uploadHost + " request error " +
                                response.message + ", use backUploadHost=" + backUploadHost,
                        12
                    )
                }
                if (backUploadHost.isNotBlank()) {
                    targetUrl = backUploadHost
                    response =
                        balanceUploadRequest.sendRequest(targetUrl, templateJson.toString())
                }
            }
        }

        Logger.debug(
            LogHelper.logger,
            "TrackBalance",
            "appId[" + appId + "] balance upload success\t " + entity,
            12
        )
        Logger.debug(
            LogHelper.logger,
            "TrackBalance", "appId[" + appId + "] balance upload data:\n " + let {
                // A copy of the payload is parsed, so these head fields can be dropped from the
                // log without touching the JSON that was sent.
                val templateJson = JSONObject(templateJson.toString())
                templateJson.optJSONObject("head")?.let { headJson ->
                    headJson.remove("\$client_id")
                    headJson.remove("\$app_uuid")
                    headJson.remove("\$carrier")
                    headJson.remove("\$rom_version")
                }
                templateJson
            },
            12
        )
        val dataPolicyResponse = String(response.body, Charsets.UTF_8)
        var responseContent = "code=[" + response.code + "]"
        // Message, body and host are appended only when DebugOnlyRunner runs the block; otherwise
        // the logged content holds just the code.
        DebugOnlyRunner.execute {
            responseContent += (", msg=[" + response.message + "]")
            responseContent += (", body=[$dataPolicyResponse]")
            responseContent += (", uploadHost = [$targetUrl]")
        }
        var isSuccess = false
        try {
            // Success needs a successful transport response and a body whose code field is
            // present, non-null and equal to 200. A non-JSON body throws and is logged by the
            // outer catch. A code that getInt cannot read makes the inner catch yield false.
            if (response.isSuccess()) {
                val json = JSONObject(dataPolicyResponse)
                if (false == json.isNull("code") && null != json.opt("code")) {
                    isSuccess = try {
                        200 == json.getInt("code")
                    } catch (e: JSONException) {
                        false
                    }
                }
            }
        } catch (e: Exception) {
            Logger.warn(LogHelper.logger, "TrackBalance", LogHelper.getStackTraceString(e), null, 12)
        }
        Logger.debug(
            LogHelper.logger, "TrackBalance",
            "appId[$appId] balance data upload success:$isSuccess" +
                    "    responseContent:$responseContent",
            12
        )

        if (isSuccess) {
            balanceEventDao.removeBalance(eventCompletenessList)
            balanceEventDao.removeBalance(realEventCompletenessList)
            balanceEventDao.removeBalance(hashEventCompletenessList)
            Logger.debug(
                LogHelper.logger, "TrackBalance",
                "appId[" + appId + "] balance upload&&clear success\t " + entity,
                12
            )
            // The time from NtpHelper is written to the manager looked up by appId, which is the
            // instance whose lastUploadTime BalanceEventProcessor compares against the upload
            // interval.
            NtpHelper.getTime { time, _ ->
                val balanceManager = ContextManager.getTrackApi(appId).balanceManager
                balanceManager.lastUploadTime = time
                SharePreferenceHelper.getInstance(balanceManager.appId)
                    .putLong(balanceManager.lastUploadTime, "balance_last_upload_time")
            }
        }
    }
}
