/*
 * Sequence predicate that keeps configs whose protocol is not -1. Each rejected config is
 * converted with toCardConfigExtraVO(2) and appended to the extraMap bucket for its category, so
 * the caller can delete it afterward.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.vo.toCardConfigExtraVO

class ExtraMapFilter(
    private val repository:CardConfigRepository,
    private val extraMap:MutableMap<Int, MutableList<Any>>
) : (CardConfigPo)->Boolean {
    override fun invoke(config: CardConfigPo): Boolean {
        val processorSupportedConfig = config.protocol != -1
        if (!processorSupportedConfig) {
            // 将处理器不支持的配置信息的存入map
            CardConfigRepository.getOrCreateBucket(config.category, extraMap)
                .add(config.toCardConfigExtraVO(2))
        }
        return processorSupportedConfig
    }
}
