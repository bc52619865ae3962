package com.garsatia.server.content.discover.net

import kotlin.jvm.internal.Ref
import service.ServiceInstanceInfo

class CloudResultLogSupplier(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        // Kind 0 logs a cloud result query, any other kind logs a deleted end service.
        when (kind) {
            0 -> {
                val cloudNetRequests = first as List<*>
                val passinglyCloudNetRequests = second as List<*>
                // The result map may be null and then prints as "null".
                val cloudResult = third as Map<*, *>?
                return "getCloudResult, cloudNetRequests: $cloudNetRequests," + "passinglyCloudNetRequests: $passinglyCloudNetRequests," + "cloudResult: $cloudResult"
            }
            else -> {
                // Read when the message is built, so it shows the count at that moment, not at
                // construction.
                val deleteNum = first as Ref.IntRef
                val serviceId = second as String?
                val it = third as ServiceInstanceInfo
                return "[deleteEndService] deleteNum:${deleteNum.element}, serviceId:$serviceId, serviceInstanceId:${it.serviceInstanceId}"
            }
        }
    }
}
