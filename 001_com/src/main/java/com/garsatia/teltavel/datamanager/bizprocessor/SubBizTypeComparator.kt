/*
 * Orders map entries ascending by their key's sortOrder, ignoring values, so a map's entries can
 * be sorted in sub-business-type order.
 */
package com.garsatia.teltavel.datamanager.bizprocessor

import com.garsatia.teltavel.foundation.model.BriefSubBizType

/**
 * 按子业务类型的排序值比较Map条目
 */
class SubBizTypeComparator<T> : Comparator<Map.Entry<BriefSubBizType, T>> {
    override fun compare(first: Map.Entry<BriefSubBizType, T>, second: Map.Entry<BriefSubBizType, T>): Int {
        return compareValues(first.key.sortOrder, second.key.sortOrder)
    }
}
