/*
 * Serves two roles chosen by variant: 0 builds a CardStateAllowManager and ignores both arguments,
 * and any other value compares two BriefSubBizType values.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.observer.CardStateAllowManager
import com.garsatia.teltavel.foundation.model.BriefSubBizType

/**
 * variant 为 0 时创建 [CardStateAllowManager]
 * 否则作为权重比较器, 权重大的排在前面
 */
class BriefSubBizTypeComparator(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> CardStateAllowManager()
            else -> {
                // Returns second.type minus first.type: first 5 and second 2 give -3, so 5 sorts
                // first; other argument types throw ClassCastException.
                val type = first as BriefSubBizType
                (second as BriefSubBizType).type - type.type
            }
        }
    }
}
