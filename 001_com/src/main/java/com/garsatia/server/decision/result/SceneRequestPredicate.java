package com.garsatia.server.decision.result;

import com.oplus.garsatia.ums.cardservice.repository.request.CardServiceRequestFunction;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Wraps a card service request function as a java.util.function.Predicate for scene decisions.
 */
public final class SceneRequestPredicate implements Predicate {
    public final Function1 filter;

    public SceneRequestPredicate(CardServiceRequestFunction filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Each test is handed to SceneDecisionProvider.invokeLocationPredicate together with this
        // filter.
        return SceneDecisionProvider.invokeLocationPredicate(obj, this.filter);
    }
}
