/*
 * Selects a compose candidate for exactly one service. The service is accepted only when the
 * manager reports it can compose at size code 2. It is returned as a single map entry, and any
 * rejection yields an empty AppendingTransformServices. When fenbeNix is 1, the service must also
 * have level "master".
 */
package animation

import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_10
import ixrolin.AppendingTransformServices
import ixrolin.canComposeSize
import ixrolin.serviceInfoToString
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.broadcast.FeatureSwitch
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo

class OneServiceStockIxroLinStrategy : BaseFenbeNix(1) {

    override fun selectCandidates(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?
    ): AppendingTransformServices {
        GCPLog.debug(
            "OneServiceStockIxroLinStrategy",
            "internalCompose,services:${services.map { info -> info.serviceInfoToString() }}"
        )
        // Exactly one service is required; zero or two or more services give an empty result.
        if (services.size != serviceCount) {
            //不需要进行组合卡片
            return AppendingTransformServices()
        }
        var serviceLevel: String? = null
        if (FeatureSwitch.isEnabled(SDK_1_2_10)) {
            serviceLevel = services.first().serviceLevel
        }
        // With the switch off, serviceLevel stays null, so fenbeNix 1 always returns empty; other
        // fenbeNix values skip the level check. For example, fenbeNix 1 with the switch on and
        // level "slave" returns empty.
        if (fenbeNix == 1 && serviceLevel != "master") {
            return AppendingTransformServices()
        }
        val info = services.first()
        if (manager.canComposeSize(info,
                2
            )
        ) {
            val map = mutableMapOf<Int, Pair<Int, ServiceInfo>>()
            // Single entry at key 0 that pairs size code 2, the value checked just above, with the
            // service.
            map[0] = 2 to info
            return AppendingTransformServices(map)
        }
        return AppendingTransformServices()
    }

    companion object
}
