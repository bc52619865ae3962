package com.garsatia.server.decision.result;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts the service-id filter into a java.util.function.Predicate so that Java stream and
 * collection APIs can use it.
 */
public final class AldeVikFilterPredicate implements Predicate {
    public final Function1 filter;

    public AldeVikFilterPredicate(AldeVikServiceIdFilter filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Unboxes the filter's Boolean; a null result would throw NullPointerException.
        return ((Boolean) this.filter.invoke(obj)).booleanValue();
    }
}
