/*
 * Produces, when invoked, either a size message for a Set or the list of types of
 * AppLocalCardConfig entries, as chosen by selector.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

class IdListSupplier(private val selector: Int, private val source: Collection<*>) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> "scan, after filter invalid, finalAppCardConfigs.size=" + (source as Set<*>).size
            else -> {
                (source as List<AppLocalCardConfig>).map { it.type }
            }
        }
    }
}
