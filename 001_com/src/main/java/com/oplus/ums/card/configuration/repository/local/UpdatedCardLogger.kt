/*
 * Builds a log line from the source id and the given config list, listing each config's type. The
 * size and the types are computed only when invoked.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.CardConfigPo

class UpdatedCardLogger(private val sourceId: Int,private val distinctList:List<CardConfigPo>):()->Any{
    override fun invoke(): Any {
        val size = distinctList.size
        val distinctTypes = distinctList.map { it.type }
        return "onCardSourceUpdated($sourceId): after update size = $size, data = $distinctTypes"
    }
}
