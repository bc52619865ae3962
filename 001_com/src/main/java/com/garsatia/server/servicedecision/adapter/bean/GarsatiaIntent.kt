/*
 * Defines the record that carries one recommended intent through Gson serialization, pairing each
 * property with a JSON key held in the companion object. Every constructor parameter has a
 * default, so Kotlin generates a no-argument constructor, and JSON that omits a key leaves that
 * property at its default. Identity is narrowed: equals compares six fields and hashCode only two.
 * A few derived properties read sceneId, intentSrc, policyName, intentFeedbackType and preference
 * without changing any state. All properties are mutable vars that callers set directly, and no
 * call order is required.
 */
package com.garsatia.server.servicedecision.adapter.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import userpolicy.BusinessItem

@Keep
data class GarsatiaIntent(
        @SerializedName(KEY_INTENT_ID) var intentId: Long = 0L,
        @SerializedName(KEY_ACTION) var action: String = "unknown_action",
        @SerializedName(KEY_DOMAIN) var domain: String? = "unknown_domain",
        @SerializedName(KEY_SUB_DOMAIN) var subdomain: String = "unknown_sub_domain",
        @SerializedName(KEY_INTENT_SRC) var intentSrc: Int? = -1,
        @SerializedName(KEY_CREATE_TIME) var createTime: Long = 0L,
        @SerializedName(KEY_TIMESTAMP) var updateTime: Long = 0L,
        @SerializedName(KEY_FINAL_SCORE) var finalScore: Float = 0F,
        @SerializedName(KEY_POLICY_NAME) var policyName: String = "unknown_policy",
        @SerializedName(KEY_IS_SCENE_FOCUS) var isSceneFocus: Boolean = false,
        @SerializedName(KEY_PARAMS_FROM_USER_POLICY) var paramsFromUserPolicy: BusinessItem? = null, // from policy
        @SerializedName(KEY_CANNOT_REDUCE_RECOMMEND) var cannotFenroLia: Boolean = false,
        @SerializedName(KEY_FORCE_REBUILD_SEEDLING) var forceRebuildSeedling: Boolean = false,
        @SerializedName(KEY_SEEDLING_UI_POLICY) var seedlingUiPolicy: Int = 0,
        @SerializedName(KEY_IS_SEND_TO_SEEDLING) var isParamsSendToSeedling: Boolean = false,
        @SerializedName(KEY_PARAMS_FROM_SERVICE) var paramsFromService: String? = null, // from service
        @SerializedName(KEY_SORTABLE) var sortable: Boolean = true,
        @SerializedName(KEY_SERVICE_ID) var serviceId: String? = null,
        @SerializedName(KEY_PACKAGE_NAME) var packageName: String? = null,
        @SerializedName(KEY_REQUEST_ID) var requestId: String? = null,
        @SerializedName(KEY_REDUCE_REPLACE_KEY) var reduceReplaceKey: String? = null,
        @SerializedName(KEY_SHOW_COUNT) var showCount: Int = 0,
        @SerializedName(KEY_CLICK_COUNT) var clickCount: Int = 0,
        @SerializedName(KEY_EXPOSURE_TIME) var exposureTime: Long = 0L,
        @SerializedName(KEY_DEFAULT_SCORE) var defaultScore: Float = -1F,
        @SerializedName(KEY_USER_POLICY_SCORE) var userPolicyScore: Float = -1F,
        @SerializedName(KEY_EXPIRE_TIME) var expireTime: Long = 0L,
        @SerializedName(KEY_INTENT_PARAMS) var intentParams: String? = null,
        @SerializedName(KEY_CARD_OPTIONS) var cardOptions: String? = null,
        @SerializedName(KEY_INSTANCE_ID) var instanceId: Long? = 0L,
        @SerializedName(KEY_BUSINESS_DATA) var businessData: String? = null,
        @SerializedName(KEY_EXT_INFO) var extInfo: String? = null,
        @SerializedName(KEY_DROP_REPEAT_KEY) var dropRepeatKey: String? = null,
        @SerializedName(KEY_DROP_REPEAT_MODE) var dropRepeatMode: Int = -1,
        @SerializedName(KEY_LIFE_POLICY) var dynamicLifePolicy: DynamicLifePolicy? = null,
        @SerializedName(KEY_SHOULD_FOCUS) var shouldFocus: Boolean = false,
        @SerializedName(KEY_FOCUS_TIMESTAMP) var focusTimestamp: Long? = null,
        @SerializedName(KEY_ORDER_ID) var orderId: List<String>? = null,
        @SerializedName(KEY_SCENE_ID) var sceneId: Long = 0L,
        @SerializedName(KEY_STATUS) var status: Int = INTENT_STATE_NEW,
        @SerializedName(KEY_INTENT_LEVEL) var intentLevel: String? = "",
        @SerializedName(KEY_INTENT_POSITION) var intentPosition: Int = 0,
        @SerializedName(KEY_IGNORE_SWITCH) var ignoreSwitch: String = "default",
        @SerializedName(KEY_SERVICE_INSTANCE_ID) var serviceInstanceId: String? = "",
        @SerializedName(KEY_IS_SUPPORT_MULTI_INSTANCE) var isSupportMultiInstance: Boolean = false,
        @SerializedName(KEY_DELAY_EXPOSURE_TIMESTAMP) var delayExposureTimestamp: Long = 0L,
        @SerializedName(KEY_DELAY_CLICK_TIMESTAMP) var delayClickTimestamp: Long = 0L,
        @SerializedName(KEY_PRERENCE) var preference: String? = null,
        @SerializedName(KEY_INTENT_FEEDBACK_TYPE) var intentFeedbackType: Int = -1,
        @SerializedName(KEY_ORIGINAL_UPDATE_TIME) var originalUpdateTime: Long = 0L,
        @SerializedName(KEY_FULFILL_TIMESTAMP) var fulfillTimestamp: Long = 0L,
) {

    // Holds the JSON key names used by the annotations plus a few plain value constants. Changing
    // a key string changes the stored format, so JSON written under the old name would load that
    // property at its default.
    companion object {
        const val KEY_INTENT_ID = "intent_id"
        const val KEY_ACTION = "action"
        const val KEY_SCENE_ID = "scene_id"
        const val KEY_SUB_DOMAIN = "sub_domain"
        const val KEY_DOMAIN = "domain"
        const val KEY_CREATE_TIME = "create_time"
        const val KEY_FINAL_SCORE = "final_score"
        const val KEY_IS_SCENE_FOCUS= "is_scene_focus"
        const val KEY_POLICY_NAME = "policy_name"
        const val KEY_PARAMS_FROM_USER_POLICY = "params_from_user_policy"
        const val KEY_CANNOT_REDUCE_RECOMMEND = "cannot_reduce_recommend"
        const val KEY_FORCE_REBUILD_SEEDLING = "force_rebuild_seedling"
        const val KEY_SEEDLING_UI_POLICY = "seedling_ui_policy"
        const val KEY_IS_SEND_TO_SEEDLING = "is_params_send_to_seedling"
        const val KEY_PARAMS_FROM_SERVICE = "params_from_service"
        const val KEY_SORTABLE = "sortable"
        const val KEY_INTENT_SRC = "intent_src"
        const val KEY_SERVICE_ID = "service_id"
        const val KEY_INTENT_LEVEL = "intent_level"
        const val KEY_INTENT_POSITION = "intent_position"
        const val KEY_PACKAGE_NAME = "package_name"
        const val KEY_REQUEST_ID = "request_id"
        const val KEY_REDUCE_REPLACE_KEY = "reduce_replace_key"
        const val KEY_SHOW_COUNT = "show_count"
        const val KEY_CLICK_COUNT = "click_count"
        const val KEY_EXPOSURE_TIME = "exposure_time"
        const val KEY_DEFAULT_SCORE = "default_score"
        const val KEY_USER_POLICY_SCORE = "user_policy_score"
        const val KEY_EXPIRE_TIME = "expire_time"
        const val KEY_TIMESTAMP = "last_update_time"
        const val KEY_INTENT_PARAMS = "intent_params"
        const val KEY_CARD_OPTIONS = "card_options"
        const val KEY_INSTANCE_ID = "instance_id"
        const val KEY_BUSINESS_DATA = "business_data"
        const val KEY_EXT_INFO = "ext_info"
        const val KEY_DROP_REPEAT_KEY = "drop_repeat_key"
        const val KEY_DROP_REPEAT_MODE = "drop_repeat_mode"
        private const val DEFAULT_EXPIRE_TIME = 4 * 60L
        const val KEY_LIFE_POLICY = "dynamic_life_policy"
        const val KEY_ORDER_ID = "order_id"
        const val KEY_SHOULD_FOCUS = "should_focus"
        const val KEY_FOCUS_TIMESTAMP = "focus_timestamp"
        const val KEY_IGNORE_SWITCH = "ignore_switch"
        const val KEY_STATUS = "status"
        /**
         * Values for status. A freshly constructed intent starts at INTENT_STATE_NEW (0) because
         * that is the constructor default.
         */
        const val INTENT_STATE_NEW = 0
        const val INTENT_STATE_UPDATE = 1
        const val INTENT_STATE_UNCHANGED = 2
        /**
         * Values for intentSrc. Its default of -1 matches none of them, so isGuaranteedIntent is
         * false for an intent whose source was never set.
         */
        const val INTENT_FROM_RULE = 0
        const val INTENT_FROM_CLOUD = 1
        const val INTENT_FROM_DT_USER_HABIT = 2
        const val INTENT_FROM_GUARANTEED = 3
        const val INTENT_FROM_DT_DECISION = 4
        const val KEY_SERVICE_INSTANCE_ID = "service_instance_id"
        const val KEY_IS_SUPPORT_MULTI_INSTANCE = "is_support_multi_instance"
        const val KEY_DELAY_EXPOSURE_TIMESTAMP = "delay_exposure_timestamp"
        const val KEY_DELAY_CLICK_TIMESTAMP = "delay_click_timestamp"
        const val DEFAULT_IS_SCENE_FOCUS_INT = 0
        const val DEFAULT_INTENT_POSITION = 1
        /**
         * Prefix tested by isPersistentIntent. A policyName of "persistent_weather" qualifies,
         * while "weather_persistent_" does not.
         */
        const val PERSISTENT_CONTAINER_POLICY_PREFIX = "persistent_"
        const val SERVICE_SELECT_FROM_HABIT = 0
        const val KEY_PRERENCE = "settings_preference"
        const val KEY_INTENT_FEEDBACK_TYPE = "intent_feedback_type"
        const val KEY_ORIGINAL_UPDATE_TIME = "original_update_time"
        const val KEY_IS_PERSISTENT = "is_persistent"
        const val KEY_CLOUD_EXT_INFO = "cloud_ext_info"
        const val KEY_DISPLAY_MODE = "displayMode"
        const val KEY_FULFILL_TIMESTAMP = "fulfill_timestamp"
        const val EXTRA_MAP_KEY_NEGATIVE_FEEDBACK_CONFIG = "feedback_config"
    }

    // Two intents are equal when intentId, action, policyName, sceneId, serviceId and
    // serviceInstanceId all match. Scores, counts, timestamps and params are ignored, so a copy
    // with refreshed scores or counts still compares equal to the original.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any object of another class before the cast below.
        if (javaClass != other?.javaClass) return false
        other as GarsatiaIntent
        if (intentId != other.intentId) return false
        if (action != other.action) return false
        if (policyName != other.policyName) return false
        if (sceneId != other.sceneId) return false
        if (serviceId != other.serviceId) return false
        if (serviceInstanceId != other.serviceInstanceId) return false
        return true
    }

    // Hashes only the concatenation of action and policyName. equals also compares both of these,
    // so equal objects always share a hash. Intents that differ only in intentId, sceneId or
    // service ids share a hash, as do pairs like action "ab" with policy "c" versus action "a"
    // with policy "bc".
    override fun hashCode(): Int {
        return (action + policyName).hashCode()
    }

    // a scene id of 999999999 counts as no scene
    val realSceneId: Long
        get() {
            // For example, sceneId 42 yields 42, while 0 and 999999999 both yield 0. Callers
            // therefore cannot tell an unset scene from the reserved value through this property.
            return if (sceneId == 999999999L) 0L else sceneId
        }

    // Returns true only when preference is non-empty and every character passes Character.isDigit.
    // "120" gives true; "12a", "" and null give false.
    fun hasIntentPreferenceData(): Boolean {
        if (preference.isNullOrEmpty()) return false
        // The null check above has already returned, so the elvis fallback here only satisfies the
        // nullable type.
        return preference?.all { Character.isDigit(it) } ?: false
    }

    // Compares the nullable intentSrc with INTENT_FROM_GUARANTEED (3); a null source yields false
    // through the elvis fallback.
    fun isGuaranteedIntent(): Boolean {
        return intentSrc?.let { it == INTENT_FROM_GUARANTEED } ?: false
    }

    // True when policyName carries the persistent_ prefix or intentFeedbackType is 0. With the
    // default feedback type of -1, only the prefix can make it true.
    val isPersistentIntent: Boolean
        get() = policyName.startsWith(PERSISTENT_CONTAINER_POLICY_PREFIX) || intentFeedbackType == 0

    // Excludes both 0 and the reserved 999999999, so it is true exactly when realSceneId is
    // non-zero.
    val isSceneIntent: Boolean
        get() = sceneId != 0L && sceneId != 999999999L

    // Builds a log string from a subset of the fields. domain, businessData, extInfo, cardOptions,
    // paramsFromService, exposureTime, defaultScore and the show and click counts are left out, so
    // they never appear in logs produced this way.
    override fun toString(): String {
        return "GarsatiaIntent(" +
                "intentId:$intentId, action:$action,sceneId:$sceneId,subdomain: $subdomain,serviceInstanceId:$serviceInstanceId," +
                "createTime:$createTime," +
                "updateTime:$updateTime," +
                "expireTime:$expireTime," +
                "preference:$preference" +
                ",finalScore:$finalScore" +
                ",policyName:$policyName" +
                ",intentFeedbackType:$intentFeedbackType" +
                ",intentPosition:$intentPosition" +
                ",isSceneFocus:$isSceneFocus" +
                ", cannotFenroLia:$cannotFenroLia" +
                ",forceRebuildSeedling:$forceRebuildSeedling" +
                ",isParamsSendToSeedling:$isParamsSendToSeedling" +
                ",serviceId:$serviceId" +
                ",packageName:$packageName" +
                ",requestId:$requestId" +
                ",userPolicyScore:$userPolicyScore" +
                ",intentParams:$intentParams" +
                ",instanceId:$instanceId" +
                ",dynamicLifePolicy:$dynamicLifePolicy" +
                ",shouldFocus:$shouldFocus" +
                ",focusTimestamp:$focusTimestamp" +
                ",orderId:$orderId" +
                ",intentLevel:$intentLevel" +
                ",dropRepeatKey:$dropRepeatKey" +
                ",dropRepeatMode:$dropRepeatMode" +
                ",paramsFromUserPolicy:$paramsFromUserPolicy" +
                ",isSupportMultiInstance:$isSupportMultiInstance" +
                ",delayExposureTimestamp:$delayExposureTimestamp" +
                ",delayClickTimestamp:$delayClickTimestamp" +
                ",originalUpdateTime:$originalUpdateTime" +
                ",ignoreSwitch:$ignoreSwitch )"
    }
}
