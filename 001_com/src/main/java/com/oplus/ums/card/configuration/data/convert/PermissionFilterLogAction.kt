package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * Builds the log message listing the card types that go into the permission filter.
 */
class PermissionFilterLogAction(
    val totalCount: Int,
    val cardConfigs: List<RawCardConfigPO>,
) : () -> Any {
    override fun invoke(): Any {
        // totalCount is printed as given and is not checked against the list size.
        return "filterByPermissions($totalCount), types(${cardConfigs.size}): ${cardConfigs.map { it.type }}"
    }
}
