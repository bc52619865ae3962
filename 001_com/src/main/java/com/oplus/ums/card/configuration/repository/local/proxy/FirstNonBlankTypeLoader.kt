/*
 * Scans the proxy's entity cache in order and returns the groupIcon of the first config whose
 * groupIcon is non-empty, or null when the cache is empty or none qualifies.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import java.util.concurrent.Callable

class FirstNonBlankTypeLoader constructor(val proxy: SeedingCardProviderProxy) : Callable<String?> {

    override fun call(): String? {
        var local: SeedlingLocalCardConfig? = null
        val list = proxy.entityCache
        for (item in list) {
            // Each entry is cast, so any other type in the cache throws here; a groupIcon of only
            // spaces still counts as non-empty.
            val groupIcon = (item as SeedlingLocalCardConfig).groupIcon
            if (groupIcon.isNotEmpty()) {
                local = item
                break
            }
        }
        return local?.groupIcon
    }
}
