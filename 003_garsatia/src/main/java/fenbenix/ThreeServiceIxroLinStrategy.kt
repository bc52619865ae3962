/*
 * Composition for three or more services, switched by the onePlusTwoSizeEnable feature state.
 * State 0 uses the shared composeCommon path, and any other value builds a one-plus-two layout by
 * hand. The first service leads that layout, and the rest are only candidates for the other slots.
 * Services that are not placed are left for the base class's remain path. Results map position to
 * a pair of size and service, and an empty map means no composition.
 */
package fenbenix

import ixrolin.AppendingTransformServices
import ixrolin.IxroLinHelper
import ixrolin.canComposeSize
import com.oplus.groupcard.plugin.utils.GCPLog
import registry.CardFeature2
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo

class ThreeServiceIxroLinStrategy : AbstractIxroLinStrategy(3) {

    companion object {
        private const val TAG = "ThreeServiceIxroLinStrategy"
    }

    override fun composeInternal(
        manager: ContentManager?,
        services: List<ServiceInfo>
    ): AppendingTransformServices {
        GCPLog.log(TAG, "internalCompose services: $services")
        // More than three services are accepted here, unlike the one- and two-service strategies,
        // which require the exact count.
        if (services.size < expectedCount) {
            return AppendingTransformServices()
        }

        val switchState = CardFeature2.getSwitchState("onePlusTwoSizeEnable")
        GCPLog.log(TAG, "internalCompose switchState: $switchState")
        // 0 keeps the default composition
        return if (switchState == 0) composeDefault(manager, services) else composeOnePlusTwo(manager, services)
    }

    private fun composeDefault(manager: ContentManager?, services: List<ServiceInfo>) =
        with(IxroLinHelper) { manager.composeCommon(services, adjustDataNeeded = false) }

    private fun composeOnePlusTwo(
        manager: ContentManager?,
        services: List<ServiceInfo>
    ): AppendingTransformServices {
        val composedServices: MutableMap<Int, Pair<Int, ServiceInfo>> = mutableMapOf()

        val maxService = services.first()
        // Everything after the first service; with exactly three services this holds two.
        val outServices = services.subList(1, services.size)

        if (manager.canComposeSize(maxService, 1)) {
            composedServices[0] = Pair(1, maxService)

            val sizeFiveServices = outServices.filter {
                manager.canComposeSize(it, 5)
            }

            // Takes the first two size-5 candidates in list order for positions 1 and 2; any
            // further ones are ignored.
            if (sizeFiveServices.size >= 2) {
                sizeFiveServices.subList(0, 2)
                    .forEachIndexed { index, info ->
                        composedServices[index + 1] = Pair(5, info)
                    }
            } else if (outServices.any { manager.canComposeSize(it, 1) }) {
                // Not enough size-5 services, fall back to a single size-1 service
                outServices.firstOrNull {
                    manager.canComposeSize(it, 1)
                }?.let {
                    // The result now has two entries: the lead at size 1 and this fallback. If
                    // neither branch applies, only position 0 is filled.
                    composedServices[1] = Pair(1, it)
                }
            }
        } else if (manager.canComposeSize(maxService, 2)) {
            // Size 2 is tried only when size 1 is refused, and the lead then stands alone.
            composedServices[0] = Pair(2, maxService)
        } else if (manager.canComposeSize(maxService, 5)) {
            // In this branch the lead can only take size 5, so it goes to position 1 and a size-1
            // partner takes position 0.
            val sizeOneServices = outServices.filter {
                manager.canComposeSize(it, 1)
            }

            val sizeFiveServices = outServices.filter {
                manager.canComposeSize(it, 5)
            }

            // Needs one size-1 service and another, different size-5 service
            if (sizeOneServices.isNotEmpty()) {
                val oneService = sizeOneServices.first()
                // Excludes the chosen size-1 service so that no service is placed twice. For
                // example, with outServices [B, C], where B accepts 1 and 5 and C accepts only 5,
                // the result is 1:B, 5:lead, 5:C.
                val otherFiveServices = sizeFiveServices.filter { it != oneService }
                if (otherFiveServices.isNotEmpty()) {
                    composedServices[0] = Pair(1, oneService)
                    composedServices[1] = Pair(5, maxService)
                    composedServices[2] = Pair(5, otherFiveServices.first())
                    return AppendingTransformServices(composedServices)
                }
            }

            // The second attempt picks the size-5 partner first and then a different size-1
            // service. For example, if B accepts 1 and 5 and C accepts only 1, the first attempt
            // fails because B is excluded; here the result is 1:C, 5:lead, 5:B.
            if (sizeFiveServices.isNotEmpty()) {
                val fiveService = sizeFiveServices.first()
                val otherOneServices = sizeOneServices.filter { it != fiveService }
                if (otherOneServices.isNotEmpty()) {
                    composedServices[0] = Pair(1, otherOneServices.first())
                    composedServices[1] = Pair(5, maxService)
                    composedServices[2] = Pair(5, fiveService)
                    return AppendingTransformServices(composedServices)
                }
            }
        }

        // If the size-5 branch found no full layout, nothing was written, so the map is empty.
        return AppendingTransformServices(composedServices)
    }
}
