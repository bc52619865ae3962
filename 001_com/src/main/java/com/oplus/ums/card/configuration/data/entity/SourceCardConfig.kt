/*
 * Holds a source identifier with its raw card config records, plus a fixed table that translates
 * integer type codes.
 */
package com.oplus.ums.card.configuration.data.entity

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * UMS初始配置类，用于保存UMS最原始、最直接的数据来源。
 *
 * @property from 数据来源标识
 * @property data 原始卡片配置PO列表
 */
data class SourceCardConfig(
    val from: Int,
    val data: List<RawCardConfigPO>
) {
    /**
     * Keys 2, 4 and 6 all map to 0, and any key not listed returns null on lookup.
     */
    companion object {
        // 类型值映射表
        val typeMap = mapOf(
            2 to 0, 4 to 0, 1 to 1, 3 to 2, 5 to 3, 6 to 0, 100 to 4
        )
    }
}
