package com.garsatia.server.servicedecision.lifeCycleManager.db.entity

import androidx.annotation.Keep

/**
 * IntentDecisionInfo
 *
 * 意图决策信息表
 */
@Keep
data class IntentDecisionInfo(
    /* 意图ID */
    val intentId: Long,
    /* 意图action */
    val action: String,
    /* 意图子域 */
    val subdomain: String,
    /* 策略名称 */
    val policyName: String,
    /* 所选服务 */
    val serviceId: String,
    /* 意图创建时间 */
    val createTime: Long,
    /* 决策时间 */
    val decisionTime: Long,
)
