/*
 * Kotlin function that keeps an entity only when its service id is absent from the excluded set.
 */
package com.garsatia.server.decision.result;

import com.garsatia.server.repository.entry.AldeVikEntity;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class AldeVikServiceIdFilter implements Function1 {
    public final Set excludedServiceIds;

    public AldeVikServiceIdFilter(Set excludedServiceIds) {
        this.excludedServiceIds = excludedServiceIds;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object entity) {
        // Any object other than an AldeVikEntity throws a ClassCastException here.
        String serviceId = ((AldeVikEntity) entity).getServiceId();
        // For example, with the excluded set {"a"}, an id of "a" gives false (drop) and "b" gives
        // true (keep).
        return Boolean.valueOf(!this.excludedServiceIds.contains(serviceId));
    }
}
