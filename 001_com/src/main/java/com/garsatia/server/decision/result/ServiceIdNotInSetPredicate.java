package com.garsatia.server.decision.result;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts ServiceIdNotInSetFilter into a java.util.function.Predicate for Java filtering APIs.
 */
public final class ServiceIdNotInSetPredicate implements Predicate {
    public final Function1 filter;

    public ServiceIdNotInSetPredicate(ServiceIdNotInSetFilter filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // The filter's Boolean is unboxed, so true keeps the element and false drops it.
        return ((Boolean) this.filter.invoke(obj)).booleanValue();
    }
}
