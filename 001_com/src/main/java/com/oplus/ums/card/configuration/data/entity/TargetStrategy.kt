/*
 * Links a strategy id to the card code it targets, the entries it supports and the client limits
 * on delivery; string fields default to empty.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class TargetStrategy(
    val strategyId: String? = "",//策略id
    val targetCardCode: String? = "", // 关联卡片code
    val supportEntries: List<String>? = null, // 支持的入口
    val clientLimit: AppLimitVO? = null // 投放限制条件
) {
    override fun toString(): String {
        return "TargetStrategy(strategyId=$strategyId, targetCardCode=$targetCardCode, supportEntries=$supportEntries, clientLimit=$clientLimit)"
    }
}
