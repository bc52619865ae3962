/*
 * Builds a debug message about a card list for one of four events chosen by kind. The string is
 * assembled only when invoke runs, and any kind other than 0 to 2 gets the user-event wording.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig

class DataChangeLogSupplier(
    private val list: List<*>,
    private val kind: Int
) : () -> String {

    override fun invoke(): String = when (kind) {
        // Every element is cast to RpkLocalCardConfig, so a list holding any other type throws
        // ClassCastException when the message is built.
        0 -> "notifyDataChange: size = ${list.size}, type = ${list.map { (it as RpkLocalCardConfig).type }}"
        1 -> "getCurRecommendList supportHeadSetList: $list"
        2 -> "handleForSubdomainSwitch  subdomainOffList:$list"
        else -> "onUserEvent userCardInfoList:$list"
    }
}
