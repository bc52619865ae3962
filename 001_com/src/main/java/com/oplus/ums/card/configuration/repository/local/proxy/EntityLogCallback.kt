package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

class EntityLogCallback(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    /**
     * kind 0 expects local configs in first and cloud configs in second; any other kind expects
     * serviceId and intent.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (first as List<AppLocalCardConfig>).let { appLocalCardConfigs ->
                (second as List<RawCardConfigPO>).let { baseCloudCardConfigs ->
                    // The loop appends the type of each config to the collected list
                    val cloudTypes = ArrayList<Any?>(baseCloudCardConfigs.size)
                    // Collects cloud types in a loop because RawCardConfigPO types are not
                    // mapped inline like local ones.
                    for (config in baseCloudCardConfigs) {
                        cloudTypes.add(config.type)
                    }
                    "createEntities local(${appLocalCardConfigs.size}): ${appLocalCardConfigs.map { it.type }};\n" +
                            "cloud(${baseCloudCardConfigs.size}): " + cloudTypes
                }
            }
        }
        else -> {
            (first as String).let { serviceId ->
                (second as GarsatiaIntent).let { intent ->
                    "[dealWithFenroLia] serviceId: $serviceId intent :$intent"
                }
            }
        }
    }
}
