/*
 * Accepts a `ServiceInfo` only when its `serviceId` equals the id passed to the constructor,
 * compared by string equality.
 */
package com.garsatia.server.content.decision

import com.garsatia.server.content.recommendlist.ServiceInfo
import java.util.function.Predicate

/**
 * 天气的predicate
 */
class WeatherServiceIdPredicate(val weatherServiceId: String) :
    Predicate<ServiceInfo> {

    override fun test(serviceInfo: ServiceInfo): Boolean {
        return serviceInfo.serviceId == weatherServiceId
    }
}
