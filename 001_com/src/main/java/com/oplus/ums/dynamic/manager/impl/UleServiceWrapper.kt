/*
 * Pairs one ULEService with the serviceId, version and package path it was loaded from, and
 * forwards lifecycle events to it as JSON payloads. notifyCreate sends the default payload.
 * notifyUpdateData sends a payload built from the caller's policy, instance id and timestamp,
 * together with the raw data. Both payloads are produced by buildPayload in the companion.
 */
package com.oplus.ums.dynamic.manager.impl

import android.content.Context
import com.oplus.ule.ULEService
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class UleServiceWrapper(context: Context, val serviceId: String) {
    val uleService = ULEService(context)
    /**
     * Stay -1 and empty until the manager's load sets them. Here they are only logged.
     */
    var aldeVik : Long = -1
    var upkPath = ""
    /**
     * Computed once, on first access, as serviceId, a dot and a random UUID, then fixed for this
     * wrapper. For id abc it looks like abc.<uuid>.
     */
    val serviceInstanceId by lazy {
        "$serviceId." + UUID.randomUUID().toString()
    }
    fun notifyCreate(seedlingCardId: String, pageId: String) {
        LogUtils.infoAtLevelUser(
            ULESERVICE_TAG,
            "onCreate seedlingCardId = $seedlingCardId, pageId = $pageId, "
                + "aldeVikCode = $aldeVik, upkPath = $upkPath"
        )

        val payload = buildDefaultPayload(this, seedlingCardId, pageId)
        uleService.onCreate(payload)
    }

    fun notifyUpdateData(
        seedlingCardId: String,
        pageId: String,
        data: String,
        serviceInstanceId: String,
        dataCreateTime: Long,
        updatePolicy: Int
    ) {
        // This log records only data.length. The full data text is logged only through
        // infoIfEnabled below.
        LogUtils.infoAtLevelUser(
            ULESERVICE_TAG,
            "onUpdateData seedlingCardId = $seedlingCardId, pageId = $pageId, "
                + "data.length = ${data.length}, aldeVikCode = $aldeVik, "
                + "dataCreateTime = $dataCreateTime, updatePolicy = $updatePolicy"
        )
        LogUtils.infoIfEnabled(
            ULESERVICE_TAG,
            "onUpdateData seedlingCardId = $seedlingCardId, pageId = $pageId, "
                + "data.length = ${data.length},data = $data"
        )

        // Built from the serviceInstanceId argument, which shadows this wrapper's own
        // serviceInstanceId property.
        val payload = buildPayload(
            seedlingCardId,
            pageId,
            updatePolicy,
            serviceInstanceId,
            dataCreateTime
        )
        uleService.onUpdateData(
            payload,
            data
        )
    }

    fun buildDefaultPayload(seedlingCardId: String, pageId: String): String =
        buildDefaultPayload(this, seedlingCardId, pageId)

    companion object {
        private const val ULESERVICE_TAG = "ule_service"
        private const val UPDATE_POLICY_DEFAULT = 1
        // Produces updatePolicy 1, an empty serviceInstanceId and a dataCreateTime of 0. For
        // example, card c1 on page p1 yields seedlingCardId c1, pageId p1, serviceInstanceId
        // empty, dataCreateTime 0 and updatePolicy 1.
        internal fun buildDefaultPayload(
            wrapper: UleServiceWrapper,
            seedlingCardId: String,
            pageId: String
        ): String = buildPayload(
            seedlingCardId,
            pageId,
            UPDATE_POLICY_DEFAULT,
            "",
            0
        )

        private fun buildPayload(
            seedlingCardId: String,
            pageId: String,
            updatePolicy: Int,
            serviceInstanceId: String,
            dataCreateTime: Long
        ): String {
            // If a put throws, the error is logged and the keys already added are still
            // serialized, so callers get a partial object rather than an exception.
            return JSONObject().apply {
                try {
                    put("seedlingCardId", seedlingCardId)
                    put("pageId", pageId)
                    put("serviceInstanceId", serviceInstanceId)
                    put("dataCreateTime", dataCreateTime)
                    put("updatePolicy", updatePolicy)
                } catch (e: JSONException) {
                    LogUtils.errorPrefixed(ULESERVICE_TAG, "create json failed:${e.message}")
                }
            }.toString()
        }
    }
}
