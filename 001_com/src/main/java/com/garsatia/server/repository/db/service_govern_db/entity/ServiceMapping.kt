package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * 服务和动作的映射数据类
 */
@Keep
data class ServiceMapping(
    // 动作
    val action: String,
    // 产品id
    val subDomain: String?,
    // 分数
    val score: Float?,
    // 服务分类
    val serviceCategory: Int?,
    // 渠道类型
    val channelType: Int?
)
