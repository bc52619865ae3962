/*
 * Maps one RawCardConfigPO to its priority for use as a selector; any other argument fails the
 * cast.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class PriorityExtractor : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return (p1 as RawCardConfigPO).priority
    }
}
