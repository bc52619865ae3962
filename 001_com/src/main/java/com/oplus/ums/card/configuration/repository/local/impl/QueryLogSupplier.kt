/*
 * Builds a debug message about a query or recommendation list, selected by kind. The text is
 * produced only when invoke runs, and any kind other than 0 to 2 gets the recommendation wording.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity

class QueryLogSupplier(
    private val list: List<*>,
    private val kind: Int
) : () -> String {

    override fun invoke(): String = when (kind) {
        0 -> "notifyDataChange: extra size = ${list.size}"
        // Each element is cast to SubDomainEntity, so a list of another type throws
        // ClassCastException when the message is built.
        1 -> "checkQueryResponse response \uff1a${list.map { (it as SubDomainEntity).subdomain }}"
        2 -> "queryAccessPackages resolvedInfo size = ${list.size}"
        else -> "getCurRecommendList resultList: $list"
    }
}
