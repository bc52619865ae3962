package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * Record of one negative feedback; only timeStamp, expiredTime and entryType must be given, and
 * feedbackReason defaults to -1 while sceneId defaults to 0.
 */
@Keep
data class NegativeFeedBackEntity(
    /* 追踪ID */
    val traceId: String? = null,
    /* 场景ID */
    val sceneId: Long = 0,
    /* 服务ID */
    val serviceId: String = "",
    /* 实例ID */
    val serviceInstanceId: String = "",
    /* 负反馈原因 */
    val feedbackReason: Int = -1,
    /* 时间戳 */
    val timeStamp: Long,
    /* 过期时间 */
    var expiredTime: Long,
    /* 服务收纳生效类型 */
    var entryType: Int,
    /* 禁用收纳类型 */
    var disableEntry: Int = 0,
    /* 意图生成时间 */
    var intentCreateTime: Long = 0,
    /* feedBack Args */
    var extra: String = "",
)
