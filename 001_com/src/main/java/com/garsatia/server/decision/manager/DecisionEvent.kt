/*
 * Holds one decision result entry and builds it from a JSON object. The nested parser reads each
 * known key into a fresh DecisionEvent, uses defaults for missing keys, keeps the raw JSON text,
 * and returns null when a JSONException is thrown. Equality and hashing use serviceId alone, so
 * any collection of events treats two entries with the same serviceId as one, whatever their score
 * or other fields.
 */
package com.garsatia.server.decision.manager

import android.annotation.SuppressLint
import com.oplus.ums.common.logger.LogUtils2
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "DecisionEvent"

/**
 * 决策事件
 */
class DecisionEvent {
    /**
     * Filled from service_id, and org.json optString yields an empty string rather than null when
     * the key is absent. Parsed events can therefore carry "" here, so callers must check for
     * emptiness as well as null.
     */
    var serviceId : String ?= null
    var domain : String ?= null
    var subDomain : String ?= null
    var action : String ?= null
    var score : Float = 0.0f
    /**
     * Null when params_from_service is missing or empty, because the parser drops empty strings
     * for this field only. The other string fields keep "".
     */
    var params : String ?= null
    var isSend = false

    var timestamp = 0L
    var policyName : String ?= null
    var cannotFenroLia = false

    //意图来源
    var intentCategory = 0

    //其它荐卡参数
    // 卡片展现方式
    var displayMode = 0

    //原始json
    var json: String? = null

    /**
     * Taken from expire_time and set to 240 when the key is absent. createTime instead falls back
     * to the moment of parsing, in milliseconds.
     */
    var expireTime: Long = 0
    var createTime: Long = 0
    var forceRebuildSeedling = false
    var seedlingUiPolicy = 0
    var sortable = false
    var intentParams: String ?= null
    var seedlingCardOptions: String? = null
    var businessData: String? = null
    /**
     * Although instanceId, focusTimestamp and intentId are nullable, the parser fills them with
     * optLong. After parsing they therefore hold 0, not null, when their keys are missing.
     */
    var instanceId: Long? = null
    var extInfo: String? = null
    var shouldFocus = false
    var focusTimestamp: Long? = null
    var intentId: Long? = null
    /**
     * Two events whose serviceId are both null count as equal, and any object that is not a
     * DecisionEvent is unequal.
     */
    override fun equals(other: Any?): Boolean {
        //只进行serviceId匹配
        if (other is DecisionEvent) {
            return serviceId == other.serviceId
        }
        return false
    }

    override fun hashCode(): Int {
        // Stays consistent with equals by using the nullable hashCode extension, which returns 0
        // when serviceId is null.
        return serviceId.hashCode()
    }

    override fun toString(): String {
        return "DecisionEvent(serviceId=$serviceId, domain=$domain, subDomain=$subDomain, action=$action, score=$score, params=$params, isSend=$isSend, timestamp=$timestamp, policyName=$policyName, cannotFenroLia=$cannotFenroLia, intentCategory=$intentCategory, displayMode=$displayMode, json=$json, expireTime=$expireTime, createTime=$createTime, forceRebuildSeedling=$forceRebuildSeedling, seedlingUiPolicy=$seedlingUiPolicy, sortable=$sortable, intentParams=$intentParams, seedlingCardOptions=$seedlingCardOptions, businessData=$businessData, instanceId=$instanceId, extInfo=$extInfo, shouldFocus=$shouldFocus, focusTimestamp=$focusTimestamp, intentId=$intentId)"
    }

    object DecisionEventParser {
        @SuppressLint("VisibleForTests")
        fun fromJson(jsonStr: JSONObject): DecisionEvent? {
            try {
                val decisionEvent = DecisionEvent()
                decisionEvent.timestamp = jsonStr.optLong("last_update_time", 0L)
                decisionEvent.serviceId = jsonStr.optString("service_id")
                decisionEvent.domain = jsonStr.optString("domain")
                decisionEvent.subDomain = jsonStr.optString("sub_domain")
                decisionEvent.action = jsonStr.optString("action")
                // Read as a double and narrowed to Float, so digits beyond Float precision are
                // lost. A missing key gives 0.0.
                decisionEvent.score = jsonStr.optDouble("final_score", 0.0).toFloat()
                decisionEvent.params = jsonStr.optString("params_from_service").takeIf { it.isNotEmpty() }
                decisionEvent.isSend = jsonStr.optBoolean("is_params_send_to_seedling")

                decisionEvent.policyName = jsonStr.optString("policy_name")
                decisionEvent.cannotFenroLia = jsonStr.optBoolean("cannot_reduce_recommend")
                decisionEvent.intentCategory = jsonStr.optInt("intent_src", 0)
                decisionEvent.forceRebuildSeedling = jsonStr.optBoolean("force_rebuild_seedling")
                decisionEvent.expireTime = jsonStr.optLong("expire_time", 240L)
                decisionEvent.createTime = jsonStr.optLong("create_time", System.currentTimeMillis())
                decisionEvent.seedlingUiPolicy = jsonStr.optInt("seedling_ui_policy")
                decisionEvent.sortable = jsonStr.optBoolean("sortable")
                decisionEvent.intentId = jsonStr.optLong("intent_id", 0L)
                decisionEvent.json = jsonStr.toString()
                //解析displayMode
                jsonStr.optString("cloud_ext_info").takeIf { it.isNotBlank() }?.let {
                    decisionEvent.displayMode = JSONObject(it).optInt("displayMode")
                }


                decisionEvent.intentParams = jsonStr.optString("intent_params")
                LogUtils2.d(TAG) { "intentParams: ${decisionEvent.intentParams}" }
                decisionEvent.seedlingCardOptions = jsonStr.optString("card_options")
                LogUtils2.d(TAG) { "seedlingCardOptions: ${decisionEvent.seedlingCardOptions}" }
                decisionEvent.businessData = jsonStr.optString("business_data")
                LogUtils2.d(TAG) { "businessData: ${decisionEvent.businessData}" }
                decisionEvent.instanceId = jsonStr.optLong("instance_id")
                LogUtils2.d(TAG) { "instanceId: ${decisionEvent.instanceId}" }

                decisionEvent.extInfo = jsonStr.optString("ext_info")
                LogUtils2.d(TAG) { "extInfo: ${decisionEvent.extInfo}" }
                decisionEvent.shouldFocus = jsonStr.optBoolean("should_focus")
                LogUtils2.d(TAG) { "shouldFocus: ${decisionEvent.shouldFocus}" }
                decisionEvent.focusTimestamp = jsonStr.optLong("focus_timestamp")
                LogUtils2.d(TAG) { "focusTimestamp: ${decisionEvent.focusTimestamp}" }
                LogUtils2.e(TAG, "DecisionEvent: $decisionEvent")
                return decisionEvent
            } catch (e: JSONException) {
                LogUtils2.e(TAG, "fromJson error:${e.message}")
            }
            // Reached only after a JSONException, for example from an unparsable cloud_ext_info,
            // once the message has been logged.
            return null
        }
    }

}
