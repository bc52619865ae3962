/*
 * Wraps the content SDK's service-info query and sub-domain disabling so that neither call throws
 * to its caller. Each call runs inside runCatching, logs any failure and returns a fallback value
 * instead. Query results arrive as the SDK's own SeedlingServiceInfo type and are copied field by
 * field into the decision-layer SeedlingServiceInfo through a private extension.
 */
package seedling.helper

import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.oplus.seedling.common.log.SDPLog as AppLog
import garsatia.decision.SeedlingServiceInfo

object SeedlingServiceHelper2 {
    fun queryServiceInfo2(serviceId: String): SeedlingServiceInfo {
        AppLog.info(
            "SeedlingServiceHelper",
            "queryServiceInfo: serviceId = $serviceId",
        )
        var ret: SeedlingServiceInfo? = null
        // The result is assigned inside the lambda, so an exception anywhere in the query or the
        // conversion leaves ret null, and the fallback below is then used.
        runCatching {
            ContentSdk.getInstance().queryServiceInfo(serviceId).convertInfo().let {
                ret = it
            }
        }.onFailure { msg ->
            AppLog.error(
                "SeedlingServiceHelper",
                "queryServiceInfo error, msg = ${msg.message}",
            )
        }
        // Falls back to an empty info when the query failed
        return ret ?: SeedlingServiceInfo.empty()
    }

    fun disableSubDomain2(subDomain: String): Boolean {
        AppLog.error(
            "SeedlingServiceHelper",
            "disableSubDomain = $subDomain",
        )
        // Starts as false, so a failed call returns the same value as the SDK refusing; callers
        // cannot tell the two cases apart.
        var ret = false
        runCatching {
            ret = ContentSdk.getInstance().disableSubDomain(subDomain)
        }.onFailure { msg ->
            AppLog.error(
                "SeedlingServiceHelper",
                "disableSubDomain error, msg = ${msg.message}",
            )
        }
        return ret
    }

    private fun com.garsatia.server.content.domail.SeedlingServiceInfo.convertInfo(): SeedlingServiceInfo {
        return SeedlingServiceInfo(
            serviceId = serviceId,
            name = name,
            subDomain = subDomain,
            subDomainDesc = subDomainDesc,
            icon = icon,
        )
    }
}
