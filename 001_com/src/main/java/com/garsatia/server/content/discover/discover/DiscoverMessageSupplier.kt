/*
 * Builds one of four log messages on demand, chosen by kind, from two untyped arguments cast to
 * the types that kind expects; a mismatched argument makes invoke throw ClassCastException.
 */
package com.garsatia.server.content.discover.discover

import app.seedling.SeedlingCacheInfo
import com.garsatia.server.content.servicecore.provider.APKServerProvider
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import kotlin.jvm.functions.Function0

class DiscoverMessageSupplier(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val upkInfo = first as SeedlingCacheInfo
                val dbInfo = second as SeedlingInfo
                "13.x upk addFluidSize result:" + upkInfo.supportSize + " " + dbInfo.supportSize
            }
            // Kind 1 leaves the wording to APKServerProvider.describePutResult, with a Long and a
            // String.
            1 -> APKServerProvider.describePutResult(first as Long, second as String)
            2 -> {
                val multiList = first as List<*>
                val singleList = second as List<*>
                "insertNewService multiServiceList size:" + multiList.size + ",singleServiceList size:" + singleList.size
            }
            else -> {
                // Every kind other than 0, 1 or 2 lands here.
                val serviceId = first as String
                val result = second as List<*>
                "findIntentByServiceId serviceId :" + serviceId + ", result.size = :" + result.size
            }
        }
    }
}
