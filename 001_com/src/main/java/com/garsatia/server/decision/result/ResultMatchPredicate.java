package com.garsatia.server.decision.result;

import com.oplus.garsatia.ums.cardservice.repository.RepositoryTaskFunction;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Wraps a repository task function as a java.util.function.Predicate, with DecisionProvider
 * deciding each match.
 */
public final class ResultMatchPredicate implements Predicate {
    public final Function1 filter;

    public ResultMatchPredicate(RepositoryTaskFunction filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // The result comes solely from matchesQueryPredicate applied to the object and this
        // filter.
        return DecisionProvider.matchesQueryPredicate(obj, this.filter);
    }
}
