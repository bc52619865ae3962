/*
 * This is a function object passed to LogUtils2.logLazy, so the message is built only when invoke
 * runs. Any kind other than 0 casts every item to ServiceSwitchEntity.
 */
package com.garsatia.server.servicedecision.discovermanager

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

/**
 * 延迟生成的日志消息：kind为0时输出查找结果，否则输出更新前的子域名开关列表
 */
class DiscoverLogAction(
    val items: List<*>,
    val kind: Int
) : () -> String {
    override fun invoke(): String = when (kind) {
        0 -> "findIntentService result: $items"
        else -> "updateSubdomainSwitch originalSwitchDats  " +
            items.map { (it as ServiceSwitchEntity).subDomain }
    }
}
