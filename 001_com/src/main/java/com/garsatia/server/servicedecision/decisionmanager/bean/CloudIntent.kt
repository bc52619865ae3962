package com.garsatia.server.servicedecision.decisionmanager.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import userpolicy.BusinessItem
import org.json.JSONObject

/**
 * Cloud intent
 */
@Keep
data class CloudIntent(
    @SerializedName("intent_id")
    val intentId: Long,
    @SerializedName("policy_name")
    val policyName: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("domain")
    val domain: String,
    @SerializedName("sub_domain")
    val subDomain: String,
    @SerializedName("default_score")
    val defaultScore: Float,
    @SerializedName("sortable")
    val sortable: Boolean = false,
    /**
     * 来自用户策略的参数
     */
    @SerializedName("params_from_user_policy")
    val paramsFromUserPolicy: BusinessItem? = null,
    /**
     * 根据关联意图重排
     */
    @SerializedName("sort_related_id")
    val sortRelatedId: Long = 0,
    /**
     * 根据关联意图决定是否上报
     */
    @SerializedName("add_related_id")
    val addRelatedId: Long = 0,
    /**
     * 是否开启保护
     */
    @SerializedName("protect_enable")
    val protectEnable: Boolean = true,
    /**
     * 保护策略
     */
    @SerializedName("protect_policy")
    val protectPolicy: JSONObject? = null,
    /**
     * 上报阈值
     */
    @SerializedName("add_min_prob")
    val addMinProb: Float = 0.0f,
    /**
     * 概率调整值
     */
    @SerializedName("prob_adj")
    val probAdj: Float = 0.0f,
    /**
     * 是否不能降级推荐
     */
    @SerializedName("cannot_reduce_recommend")
    var cannotFenroLia: Boolean = false,
    /**
     * 降级时替换的业务key
     */
    @SerializedName("reduce_replace_key")
    val reduceReplaceKey: String? = null,
    /**
     * 去重业务key
     */
    @SerializedName("drop_repeat_key")
    var dropRepeatKey: String? = null,
    /**
     * 去重业务key对应的policy
     */
    @SerializedName("drop_repeat_policy")
    var dropRepeatMode: Int = -1,
    /**
     * 是否不可恢复
     */
    @SerializedName("is_unrecoverable")
    val isUnrecoverable: Boolean = false,
    /**
     * service选路策略
     */
    @SerializedName("service_select_policy")
    var serviceSelectPolicy: Int = 0,
    /**
     * service选路权重
     */
    @SerializedName("service_select_weight")
    var serviceSelectWeight: Map<String, Float>? = null
)
