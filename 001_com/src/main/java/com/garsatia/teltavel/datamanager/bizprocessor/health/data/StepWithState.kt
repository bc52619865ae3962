/*
 * Summarises steps for a period: a total, optional running and walking splits, an average and a
 * start date label. @JvmOverloads gives Java callers constructors that leave out trailing
 * arguments. For example, StepWithState(500) yields runStep -1, walkStep -1, averageStep 500 and
 * startDate "invalid_date". equals, hashCode and toString each cover all five fields.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import kotlin.jvm.JvmOverloads

/**
 * 步数与状态数据类，用于封装步数统计及运动状态信息
 *
 * 该类主要用于存储用户的总步数、跑步步数、散步步数、平均步数以及起始日期等信息，
 * 包含相等性比较、哈希码生成和字符串表示等功能。
 *
 * 使用@Keep注解防止其被混淆。
 *
 * @property totalStep 总步数
 * @property runStep 跑步步数，可选参数，默认值为-1
 * @property walkStep 散步步数，可选参数，默认值为-1
 * @property averageStep 平均步数，可选参数，默认值为总步数
 * @property startDate 起始日期，可选参数，默认值为"invalid_date"
 */
@Keep
data class StepWithState @JvmOverloads constructor(
    val totalStep: Int,
    val runStep: Int = -1,
    val walkStep: Int = -1,
    val averageStep: Int = totalStep,
    val startDate: String = "invalid_date"
) {
    
    /**
     * 比较两个 StepWithState 对象是否相等
     *
     * @param other 另一个比较对象
     * @return 如果两个对象相等返回 true，否则返回 false
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StepWithState) return false

        // Fields are checked in declaration order, and the first mismatch returns false; startDate
        // is compared by string content.
        if (totalStep != other.totalStep) return false
        if (runStep != other.runStep) return false
        if (walkStep != other.walkStep) return false
        if (averageStep != other.averageStep) return false
        if (startDate != other.startDate) return false

        return true
    }

    /**
     * 计算对象的哈希码
     *
     * @return 对象的哈希码
     */
    override fun hashCode(): Int {
        // Uses the same 31-multiplier fold over all five fields, so objects that pass equals
        // produce the same hash.
        var result = totalStep.hashCode()
        result = 31 * result + runStep.hashCode()
        result = 31 * result + walkStep.hashCode()
        result = 31 * result + averageStep.hashCode()
        result = 31 * result + startDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "StepWithState(totalStep=$totalStep, runStep=$runStep, walkStep=$walkStep, " +
                "averageStep=$averageStep, startDate=$startDate)"
    }
}
