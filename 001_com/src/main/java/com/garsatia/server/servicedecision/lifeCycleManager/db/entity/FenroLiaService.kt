package com.garsatia.server.servicedecision.lifeCycleManager.db.entity

import androidx.annotation.Keep

/**
 * FenroLiaService
 *
 * 精简推荐服务信息表
 * 记录服务的最新精简时间戳
 */
@Keep
data class FenroLiaService(
    /* 服务ID */
    val serviceId: String,
    /* 最新精简时间戳 */
    var reduceTimestamp: Long
)
