/*
 * Implements the card SDK's service interface by passing both calls to the content SDK's
 * singleton. Any exception is caught and logged, not passed to the caller. Query results are
 * mapped into the card SDK's SeedlingServiceInfo through a private extension, and a failed query
 * yields a placeholder with empty fields.
 */
package seedling.impl

import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.card.ISeedlingService
import com.oplus.seedling.sdk.card.SeedlingServiceInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk

/**
 * @Description 提供原子能力的服务信息
 */

internal object SeedlingServiceImpl : ISeedlingService {
    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        SDPLog.info("SeedlingServiceHelper", "queryServiceInfo: serviceId = $serviceId")
        var ret: SeedlingServiceInfo? = null
        runCatching {
            ContentSdk.getInstance().queryServiceInfo(serviceId).convertInfo().let {
                ret = it
            }
        }.onFailure { msg ->
            SDPLog.error("SeedlingServiceHelper", "queryServiceInfo error, msg = ${msg.message}")
        }
        // Falls back to an empty info when the query failed
        return ret ?: SeedlingServiceInfo("", "", "", "", null)
    }

    override fun disableSubDomain(subDomain: String): Boolean {
        SDPLog.error("SeedlingServiceHelper", "disableSubDomain = $subDomain")
        // false is both the default and the failure result, so an exception looks the same as a
        // refused disable.
        var ret = false
        runCatching {
            ret = ContentSdk.getInstance().disableSubDomain(subDomain)
        }.onFailure { msg ->
            SDPLog.error("SeedlingServiceHelper", "disableSubDomain error, msg = ${msg.message}")
        }
        return ret
    }

    private fun com.garsatia.server.content.domail.SeedlingServiceInfo.convertInfo(): SeedlingServiceInfo {
        // Fields are passed by position, so their order must match the constructor's parameters:
        // serviceId, name, subDomain, subDomainDesc, icon.
        return SeedlingServiceInfo(serviceId, name, subDomain, subDomainDesc, icon)
    }
}
