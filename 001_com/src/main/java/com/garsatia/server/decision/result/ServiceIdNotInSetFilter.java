package com.garsatia.server.decision.result;

import com.garsatia.server.repository.entry.AldeVikEntity;

import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Keeps an entity only when its service id is not in the excluded set; same logic as
 * AldeVikServiceIdFilter.
 */
public final class ServiceIdNotInSetFilter implements Function1 {
    public final Set excludedServiceIds;

    public ServiceIdNotInSetFilter(Set excludedServiceIds) {
        this.excludedServiceIds = excludedServiceIds;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object entity) {
        // Any object other than an AldeVikEntity throws a ClassCastException here.
        String serviceId = ((AldeVikEntity) entity).getServiceId();
        return Boolean.valueOf(!this.excludedServiceIds.contains(serviceId));
    }
}
