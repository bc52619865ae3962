/*
 * Describes one stretch of step activity: start and end timestamps with the steps, distance and
 * calories counted in that stretch. Every field defaults to zero, so an instance can be built with
 * no arguments. equals and hashCode cover all five fields.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * 步数明细数据类，用于封装一段时间内的步数详细信息
 *
 * 该类包含步数、起止时间、运动距离和消耗的热量信息。
 * 使用@Keep注解防止其被混淆。
 *
 * @property startTimestamp 步数记录的开始时间
 * @property endTimestamp 步数记录的结束时间
 * @property steps 记录的步数
 * @property distance 运动距离
 * @property calories 消耗的热量
 */
@Keep
data class StepDetailData(
    var startTimestamp: Long = 0,
    var endTimestamp: Long = 0,
    var steps: Int = 0,
    var distance: Int = 0,
    var calories: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StepDetailData) return false

        if (startTimestamp != other.startTimestamp) return false
        if (endTimestamp != other.endTimestamp) return false
        if (steps != other.steps) return false
        if (distance != other.distance) return false
        if (calories != other.calories) return false

        return true
    }

    override fun hashCode(): Int {
        // The Long timestamps are folded in through hashCode(), while the Int fields are added
        // directly. Each step multiplies the running value by 31, so records with equal fields
        // always hash alike.
        var result = startTimestamp.hashCode()
        result = 31 * result + endTimestamp.hashCode()
        result = 31 * result + steps
        result = 31 * result + distance
        result = 31 * result + calories
        return result
    }
}
