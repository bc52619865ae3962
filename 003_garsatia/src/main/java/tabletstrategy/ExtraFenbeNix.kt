package tabletstrategy

import fenbenix.AbstractIxroLinStrategy
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import ixrolin.AppendingTransformServices
import ixrolin.IxroLinHelper

/**
 * On tablets the group card takes the services in their order, without the phone's moving of the
 * first service to its intent position.
 */
class ExtraFenbeNix : AbstractIxroLinStrategy(1) {
    override fun composeInternal(manager: ContentManager?, services: List<ServiceInfo>): AppendingTransformServices {
        if (services.isEmpty()) return AppendingTransformServices()
        return with(IxroLinHelper) { manager.composeCommon(services, adjustDataNeeded = false) }
    }
}
