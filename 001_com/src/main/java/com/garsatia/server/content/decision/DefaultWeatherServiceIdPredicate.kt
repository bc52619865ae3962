/*
 * Accepts a `ServiceInfo` only when its `serviceId` equals one fixed id string, compared by string
 * equality.
 */
package com.garsatia.server.content.decision

import com.garsatia.server.content.recommendlist.ServiceInfo
import java.util.function.Predicate

/**
 * 默认天气的predicate
 */
class DefaultWeatherServiceIdPredicate : Predicate<ServiceInfo> {

    override fun test(serviceInfo: ServiceInfo): Boolean {
        return serviceInfo.serviceId == "53687709702"
    }
}
