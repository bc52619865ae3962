/*
 * Builds a combined service and instance id, and reads the updateTime field from a JSON string.
 */
package com.oplus.ums.dynamic.utils

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlin.jvm.JvmStatic
import org.json.JSONObject

internal object StringUtils {

    private const val TAG = "StringUtils"
    private const val UPDATE_TIME = "updateTime"
    @JvmStatic
    fun joinServiceInstanceId(serviceId: String, instanceId: String): String {
        // For "svc" and "7" it gives "svc_7"; an empty instanceId gives "svc".
        return if (instanceId.isNotEmpty()) {
            serviceId + "_" + instanceId
        } else {
            serviceId
        }
    }

    @JvmStatic
    fun parseUpdateTime(data: String?): Long {
        data ?: return 0
        var timeFromData = 0L
        runCatching {
            // A missing key, a non-number or any value not held as Long fails the cast, is logged
            // and leaves 0; zero or negative times also return 0.
            val time = JSONObject(data).opt(UPDATE_TIME) as Long
            if (time > 0) {
                timeFromData = time
            } else {
                LogUtils.error(TAG, "getTimeFromData time < DEFAULT_UPDATE_TIME!")
            }
        }.onFailure {
            LogUtils.error(TAG, "getTimeFromData error: $it")
        }
        return timeFromData
    }
}
