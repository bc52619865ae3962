package com.garsatia.server.content.discover.net

class CloudResultLogSupplier(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        // Kind 0 logs a cloud result query. The other kind, a deleted end service's log on a
        // service.ServiceInstanceInfo that exists nowhere, is not built: nothing creates it.
        val cloudNetRequests = first as List<*>
        val passinglyCloudNetRequests = second as List<*>
        // The result map may be null and then prints as "null".
        val cloudResult = third as Map<*, *>?
        return "getCloudResult, cloudNetRequests: $cloudNetRequests," + "passinglyCloudNetRequests: $passinglyCloudNetRequests," + "cloudResult: $cloudResult"
    }
}
