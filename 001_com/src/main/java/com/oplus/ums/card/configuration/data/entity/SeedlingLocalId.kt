package com.oplus.ums.card.configuration.data.entity

/**
 * Seedling本地卡片标识，用于保存服务ID和尺寸信息的复合键。
 *
 * @property serviceId 服务ID
 * @property size 卡片尺寸
 */
data class SeedlingLocalId(val serviceId: String, val size: Int) {
    override fun toString(): String {
        return "SeedlingLocalId(serviceId=$serviceId, size=$size"
    }
}
