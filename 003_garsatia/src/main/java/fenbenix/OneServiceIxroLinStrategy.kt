/*
 * Composition for exactly one service: if the content manager says that service can take size 2,
 * it is placed at position 0 with size 2. Any other count, or a refused size, yields an empty
 * composition, which the base class treats as nothing to fill.
 */
package fenbenix

import ixrolin.AppendingTransformServices
import ixrolin.canComposeSize
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo

class OneServiceIxroLinStrategy : AbstractIxroLinStrategy(1) {

    companion object {
        private const val TAG = "OneServiceIxroLinStrategy"
    }

    override fun composeInternal(
        manager: ContentManager?,
        services: List<ServiceInfo>
    ): AppendingTransformServices {
        GCPLog.log(TAG, "internalCompose,services:$services")
        if (services.size != expectedCount) {
            return AppendingTransformServices()
        }
        val serviceInfo = services.first()

        when {
            manager.canComposeSize(serviceInfo, 2) -> {
                val composedServices = mutableMapOf<Int, Pair<Int, ServiceInfo>>()
                // Key is the position; the pair holds size, then service.
                composedServices[0] = Pair(2, serviceInfo)
                return AppendingTransformServices(composedServices)
            }
        }
        return AppendingTransformServices()
    }
}
