/*
 * Builds the flat key-value maps that go with trace records for account sessions, token refreshes,
 * business requests, OAuth calls, IPC exchanges and network calls, and uploads binder-depth and
 * network-error events. The map builders keep no state and each returns a new map. Several of them
 * record the id of the calling thread, so they must run on the thread being traced. Both upload
 * methods look up the uploader from AcAccountManager on every call, and when none is registered
 * they only log and return.
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.ITraceUploader
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.apis.beans.AcRefreshTokenResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.oauth.beans.AcOAuthResult
import com.platform.usercenter.common.util.AcAppHelper
import com.platform.usercenter.common.util.AcDateUtils
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcLogUtil

internal object AcTraceHelper {
    const val TRACE_SYSTEM_ID = "3012"
    const val TRACE_SYSTEM_KEY = "2130"
    const val TRACE_SYSTEM_SECRET = ""
    /**
     * Log tag for binder-depth uploads; network-error uploads use TECH_LOG_TAG instead.
     */
    private const val AUTH_LOG_TAG = "100"
    private const val AUTH_EVENT_ID = ""
    private const val TECH_LOG_TAG = "106"
    private const val TAG = "TraceHelper"

    /**
     * SDK Trace ID
     */
    @JvmStatic
    fun createTraceId(): String {
        // Delegates to AcAppHelper.uuid, so each call returns whatever that property yields at
        // that moment.
        return AcAppHelper.uuid
    }

    /**
     * A null response gives an empty map rather than null, so callers can use the result without
     * checks. Expiry and refresh-advance numbers are turned into text so that every value is a
     * String.
     */
    fun mapOfAuthResponse(response: AuthResponse?): Map<String, String> {
        return if (response != null) {
            mutableMapOf(
                "" to response.idToken,
                "" to response.accessToken,
                "" to response.refreshToken,
                "" to response.pkgSign,
                "dd" to response.deviceId,
                "" to response.host,
                "" to response.refreshTokenExp.toString(),
                "rfad" to response.refreshTokenRfAdv.toString(),
                "" to response.accessTokenExp.toString(),
                "acad" to response.accessTokenRfAdv.toString(),
            )
        } else emptyMap()
    }

    /**
     * Records only the access token and device id; null input gives an empty map.
     */
    fun mapOfAccountToken(response: AcAccountToken?): Map<String, String> {
        return if (response != null) {
            mutableMapOf(
                "" to response.accessToken,
                "dd" to response.deviceId,
            )
        } else emptyMap()
    }

    fun mapOfRefreshResponse(response: AcRefreshTokenResponse?): Map<String, String> {
        return if (response != null) {
            // A response without v3TokenResp is marked as token=empty, which tells it apart from a
            // null response, since a null response gives an empty map.
            if (response.v3TokenResp == null) {
                mutableMapOf(
                    "token" to "empty",
                )
            } else {
                // A null idToken is replaced so the map keeps its Map<String, String> type.
                mutableMapOf(
                    "" to (response.v3TokenResp.idToken ?: ""),
                    "" to response.v3TokenResp.accessToken,
                    "" to response.v3TokenResp.refreshToken,
                )
            }
        } else emptyMap()
    }

    /**
     * threadId is the id of the thread that calls this builder, read when the map is built.
     */
    fun mapOfBizRequest(bizAppId: String, bizAppKey: String): Map<String, Any?> {
        return mutableMapOf(
            "" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
        )
    }

    fun mapOfBizResponse(bizAppId: String, bizAppKey: String, code: Int, message: String?): Map<String, Any?> {
        val map = mutableMapOf(
            "" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
            "code" to code,
        )
        // message is added only when it is non-null, so a missing key means no message was
        // supplied.
        message?.let { map["message"] = it }
        return map
    }

    @JvmStatic
    fun mapOfOAuthRequest(context: Context): Map<String, Any?> {
        // Package name and app version are read from the given context each time, and the SDK
        // version comes from AcAppHelper.
        return mutableMapOf(
            "threadId" to Thread.currentThread().id,
            "pkgName" to AcEnvUtil.getPkgName(context),
            "appVersion" to AcEnvUtil.getPkgVersion(context),
            "sdkVersion" to AcAppHelper.getSdkVersionName(),
        )
    }

    @JvmStatic
    fun mapOfOAuthResponse(
        context: Context,
        bizAppId: String,
        bizAppKey: String,
        response: AcApiResponse<*>,
    ): Map<String, Any?> {
        // A null msg is still written under its key here, while mapOfBizResponse leaves the key
        // out.
        return mutableMapOf(
            "" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
            "pkgName" to AcEnvUtil.getPkgName(context),
            "code" to response.code,
            "msg" to (response.msg ?: ""),
        )
    }

    @JvmStatic
    fun mapOfOAuthResult(response: AcApiResponse<AcOAuthResult>): Map<String, Any?> {
        // Records only the auth code, and only when data is present; otherwise the map is empty.
        return if (response.data != null) {
            mapOf(
                "" to response.data?.authCode
            )
        } else emptyMap()
    }

    /**
     * isSuccess is stored as text, and a null message still produces a message key.
     */
    fun mapOfRequireBinder(isSuccess: Boolean, message: String?): Map<String, String> {
        return mutableMapOf(
            "isSuccess" to isSuccess.toString(),
            "message" to (message ?: ""),
        )
    }

    /**
     * Uploads a binder depth trace event.
     */
    fun binderDepthTrace(
        bizAppId: String,
        bizAppKey: String,
        pkgName: String,
        pkgVersion: String,
        timestamp: Long,
        code: Int,
        message: String,
        traceId: String,
    ) {
        // The uploader is fetched on every call, so one registered after startup is still picked
        // up.
        val errorUploader = AcAccountManager.getTraceUploader()
        // With no uploader the event is dropped and logged; nothing is kept for a later retry.
        if (errorUploader == null) {
            AcLogUtil.e(TAG, "binderDepthTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId")
            return
        }
        // This upload has no try/catch, so an exception from the uploader reaches the caller,
        // unlike in networkErrorTrace. The timestamp is formatted by AcDateUtils and code is
        // turned into text, so every value is a String.
        errorUploader.upload(
            TRACE_SYSTEM_ID,
            AUTH_LOG_TAG,
            AUTH_EVENT_ID,
            mutableMapOf(
                "" to bizAppId,
                "bizAppKey" to bizAppKey,
                "method_id" to "binder_depth",
                "pkgName" to pkgName,
                "pkgVersion" to pkgVersion,
                "sdkVersion" to AcAppHelper.getSdkVersionName(),
                "timeStamp" to AcDateUtils.toDateString(timestamp),
                "code" to code.toString(),
                "message" to message,
                "sdk_trace_id" to traceId
            )
        )
        // This line is reached only if upload returned normally.
        AcLogUtil.i(TAG, "binderDepthTrace upload, code: $code, message: $message, traceId: $traceId")
    }

    /**
     * Uploads a network error trace event; upload failures are only logged.
     */
    @JvmStatic
    fun networkErrorTrace(
        bizAppId: String,
        bizAppKey: String,
        methodId: String,
        params: String,
        host: String,
        pkgName: String,
        pkgVersion: String,
        timestamp: Long,
        code: Int,
        message: String,
        traceId: String,
    ) {
        // Any Exception thrown by the uploader lookup, map building or upload is caught and logged
        // with just the trace id, so reporting a network error never throws to its caller.
        try {
            val errorUploader = AcAccountManager.getTraceUploader()
            if (errorUploader == null) {
                AcLogUtil.e(TAG, "networkErrorTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId")
                return
            }
            // The event uses TECH_LOG_TAG and a fixed network event name, while binder-depth
            // events use AUTH_LOG_TAG and AUTH_EVENT_ID.
            errorUploader.upload(
                TRACE_SYSTEM_ID,
                TECH_LOG_TAG,
                "AccountSdk_network",
                mutableMapOf(
                    "" to bizAppId,
                    "bizAppKey" to bizAppKey,
                    "method_id" to methodId,
                    "params" to params,
                    "host" to host,
                    "pkgName" to pkgName,
                    "pkgVersion" to pkgVersion,
                    "sdkVersion" to AcAppHelper.getSdkVersionName(),
                    "timeStamp" to AcDateUtils.toDateString(timestamp),
                    "code" to code.toString(),
                    "message" to message,
                    "sdk_trace_id" to traceId
                )
            )
                // This line is logged only after upload returns without an exception.
                AcLogUtil.i(TAG, "networkErrorTrace upload, code: $code, message: $message, traceId: $traceId")
        } catch (e: Exception) {
            AcLogUtil.e(TAG, "networkErrorTrace upload failed, traceId: $traceId")
        }

    }

    /**
     * The params JSON itself is not recorded, only whether it was null.
     */
    fun mapOfIpcRequest(requestType: Int, basicInfo: String, paramsJson: String?): Map<String, String> {
        return mutableMapOf(
            "requestType" to requestType.toString(),
            "basicInfo" to basicInfo,
            "paramsJson" to if (paramsJson == null) "empty" else "not empty",
        )
    }

    /**
     * requestType and code are stored as text, and message is added only when non-null.
     */
    fun mapOfIpcResponse(requestType: Int, code: Int, message: String?): Map<String, Any?> {
        val map = mutableMapOf(
            "requestType" to requestType.toString(),
            "code" to code.toString()
        )
        message?.let { map["message"] = it }
        return map
    }

    /**
     * Records which host a business request went to, next to the business app id and key.
     */
    fun mapOfNetRequest(bizAppId: String, bizAppKey: String, host: String): Map<String, Any?> {
        return mutableMapOf(
            "" to bizAppId,
            "bizAppKey" to bizAppKey,
            "host" to host,
        )
    }

    @JvmStatic
    fun mapOfNetResponse(host: String, code: Int, message: String?): Map<String, Any?> {
        // code is stored as text, and the optional message is added after the map is built.
        val map = mutableMapOf(
            "host" to host,
            "code" to code.toString()
        )
        message?.let { map["message"] = it }
        return map
    }
}
