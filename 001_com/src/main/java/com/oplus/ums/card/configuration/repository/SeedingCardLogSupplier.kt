/*
 * Builds deferred log strings by kind for seeding card work: asset lookups, local config changes,
 * service lookups and user events. Each argument is cast to the type its kind expects, so a wrong
 * type throws ClassCastException when invoke runs.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.garsatia.server.connect.ploy.http.ServicePkgV3
import kotlin.jvm.internal.Ref

/**
 * Deferred value shared by several callers; [kind] selects what is built.
 */
class SeedingCardLogSupplier(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val assetPath = first as String
                val assetName = second as String?
                "getResourceUri assetPath: $assetPath, assetName: $assetName"
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val newConfigs = first as List<SeedlingLocalCardConfig>?
                val proxy = second as SeedingCardProviderProxy
                // newConfigs must not be null, or !! throws. The set differences rely on equals:
                // with cache {A, B} and new {B, C}, added is [C] and removed is [A].
                val addedIdList = newConfigs!!.minus(proxy.entityCache.toSet()).map { it.serviceId }
                val removedIdList = proxy.entityCache.minus(newConfigs.toSet()).map { it.serviceId }
                "onLocalCardConfigChange, new data: added serviceId:$addedIdList, removed serviceId:$removedIdList"
            }
            2 -> {
                val subdomain = first as String
                val servicePkg = second as ServicePkgV3
                "findService subdomain:$subdomain result contain: $servicePkg"
            }
            else -> {
                val userEventServiceId = first as String
                // ObjectRef holds a mutable element, so the string shows its value at the moment
                // invoke runs.
                val matchedIntent = second as Ref.ObjectRef<*>
                "[dealWithUserEvent] serviceId:$userEventServiceId matchedIntent :${matchedIntent.element}"
            }
        }
    }
}
