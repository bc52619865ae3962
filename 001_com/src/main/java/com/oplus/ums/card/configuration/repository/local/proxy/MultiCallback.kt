/*
 * Lazily builds one of four log strings from two untyped values, picked by kind. Each branch casts
 * first and second to the types it expects, so a mismatched pair throws ClassCastException only
 * when invoked.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import app.service.entity.ServiceEntity

class MultiCallback(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        // allCards is read when the message is built, not when the callback is created, so the
        // size reflects that moment.
        0 -> {
            (first as PackageChangeEvent).let { change ->
                (second as StaticCardProviderProxy).let { proxy ->
                    "onPackageChanged: $change, baseCloudCardConfigsCache size: ${proxy.allCards.size}"
                }
            }
        }
        // Only sizes are printed: a list of 3 packages and a map of 2 installed entries give
        // access size: 3, installed size: 2.
        1 -> {
            (first as List<*>).let { accessPackages ->
                (second as Map<*, *>).let { installedAccessPackages ->
                    "access size: ${accessPackages.size}, installed size: ${installedAccessPackages.size}"
                }
            }
        }
        2 -> {
            // Formatting is left to ServiceInfo, with the String passed before the ServiceInfo.
            ServiceInfo.describeEnableString(first as String, second as ServiceInfo)
        }
        else -> {
            (first as ServiceEntity).let { entity ->
                "updateFluidData service id ${entity.serviceId} parse icon and name map : " + (second as Map<*, *>)
            }
        }
    }
}
