/*
 * Composition for exactly two services. Any other count gives an empty composition; otherwise both
 * go to IxroLinHelper's composeCommon with adjustDataNeeded off, the same call the three-service
 * strategy makes when its switch state is 0.
 */
package fenbenix

import ixrolin.AppendingTransformServices
import ixrolin.IxroLinHelper
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo

class TwoServiceIxroLinStrategy : AbstractIxroLinStrategy(2) {

    companion object {
        private const val TAG = "TwoServiceIxroLinStrategy"
    }

    override fun composeInternal(
        manager: ContentManager?,
        services: List<ServiceInfo>
    ): AppendingTransformServices {
        GCPLog.log(TAG, "internalCompose,services:$services")

        if (services.size != expectedCount) {
            return AppendingTransformServices()
        }

        return with(IxroLinHelper) { manager.composeCommon(services, adjustDataNeeded = false) }
    }
}
