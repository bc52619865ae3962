/*
 * Lazily builds a log line from payload. For kind 0 it gives the count and types of
 * RpkLocalCardConfig entries. For any other kind it pairs each ServiceSwitchEntity's
 * subDomain:brandCode key with its subDomainSwitch.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import kotlin.Pair

class RpkTypeCallback(
    val payload: List<Any?>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            payload.size.let { size ->
                "subscribeRpkLocalCardConfigs: local app size = $size, type = " + payload.map { (it as RpkLocalCardConfig).type }
            }
        }
        else -> {
            val list = ArrayList<Pair<String, Int>>(payload.size)
            for (item in payload as List<ServiceSwitchEntity>) {
                // For example, subDomain music with brandCode x and switch 1 gives the pair
                // printed as (music:x, 1).
                val key = item.subDomain + ":" + item.brandCode
                list.add(Pair(key, item.subDomainSwitch))
            }
            "subDomainToSwitches data $list"
        }
    }
}
