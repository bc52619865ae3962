/*
 * Records a service instance's per-scene lifecycle; only clickCount and showCount can change, and
 * updateTime and expireTime have no defaults, so callers must supply them.
 */
package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

@Keep
data class ServiceLifeCycleEntity(
    /* 场景ID */
    val sceneId: Long = 0,
    /* 服务ID */
    val serviceId: String = "",
    /* 实例ID */
    val serviceInstanceId: String = "",
    /* 更新时间 */
    val updateTime: Long,
    /* 点击次数 */
    var clickCount: Int = 0,
    /* 展示次数 */
    var showCount: Int = 0,
    /* 当前动作 */
    val action: String = "",
    /* 策略名 */
    val policyName: String = "",
    /* 过期时间 */
    val expireTime: Long,
)
