/*
 * Produces log message text on demand: each instance holds one captured value and a case index,
 * and invoke picks a message template by that index, casting the value to the type that template
 * needs.
 */
package androidx.window.embedding

import app.pkg.PackageInfo2
import app.seedling.DiscoveryIntent
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingConfig

class CardConfigTextSupplier(val capturedValue: Any?, val caseIndex: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        // Cases 1 to 5 use non-nullable casts, so a null or mismatched value throws here; any
        // other index, including 0, goes to the else branch.
        return when (caseIndex) {
            1 -> {
                val card = capturedValue as CardIdentify
                "${card.toDisplayName()} establishAwaitCardObservable, cardConfig is null"
            }

            2 -> {
                "verifyAppCardConfig, replaced by mini-app:${capturedValue as AppLocalCardConfig}"
            }

            3 -> {
                "updateLocalCardConfigsCache, size:${(capturedValue as SeedingCardProviderProxy).entityCache.size}"
            }

            4 -> {
                "queryCloudResult intentData: ${capturedValue as DiscoveryIntent}"
            }

            5 -> {
                "delete: ${capturedValue as PackageInfo2}"
            }

            else -> {
                "packageMappingConfig config:${capturedValue as PackageMappingConfig?}"
            }
        }
    }
}
