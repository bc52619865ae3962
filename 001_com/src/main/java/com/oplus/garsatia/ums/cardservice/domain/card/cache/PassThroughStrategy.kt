/*
 * Hands each UIData back as the very same object it was given, with no aggregation.
 */
package com.oplus.garsatia.ums.cardservice.domain.card.cache

import com.oplus.pantanal.ums.cardservice.valueobject.UIData

/**
 * @description 直通策略，不需要聚合处理，直接透传
 */
class PassThroughStrategy: UIDataProcessor {
    override fun process(perData: UIData): UIData {
        return perData
    }
}
