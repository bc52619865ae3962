/*
 * Defines usage-summary decision rules, each holding a service id, a required size and a Chinese
 * description.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import androidx.annotation.Keep

/**
 * 用机时长总结判断规则（周、月）和（日）
 */
@Keep
enum class UsagecalculateDecisionRule(
    val serviceId: String, val requiredSize: Int, val des: String
) {
    RULE_WEEK("536878288", 1, "是否有用机总结（周/月）"),
    /**
     * It has the same serviceId and requiredSize as RULE_NORMAL.
     */
    RULE_DAY(
        "536878287",
        2,
        "无用机总结，今日是否有应用使用时长）"
    ),
    RULE_NORMAL("536878287", 2, "上述都没有")

}
