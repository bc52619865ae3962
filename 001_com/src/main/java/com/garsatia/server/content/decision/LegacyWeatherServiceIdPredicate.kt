/*
 * Accepts a `ServiceInfo` only when its `serviceId` equals the same fixed id string the default
 * predicate checks.
 */
package com.garsatia.server.content.decision

import com.garsatia.server.content.recommendlist.ServiceInfo
import java.util.function.Predicate

/**
 * 天气的predicate
 */
class LegacyWeatherServiceIdPredicate : Predicate<ServiceInfo> {

    override fun test(serviceInfo: ServiceInfo): Boolean {
        return serviceInfo.serviceId == "53687709702"
    }
}
