package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * 计算后的结果
 */
@Keep
data class ShelfResultEntity(
    // 服务id
    val serviceId: String,
    // 分数
    val score: Float = 0F,
    // 意图分类
    var intentCategory: Int = 0,
    // 安装时间
    var installTime: Long = 0,
    // 卡片类型
    var cardType: Int = -1,
    // 卡片支持的尺寸列表
    var supportSize: String? = null,
    // 卡片入口状态
    var supportEntry: Int = -1,
    // 调用参数
    val param: String? = null,
    // 调用时间戳
    val timestamp: Long = 0,
    // 卡片版本
    var version: Long? = null
)
