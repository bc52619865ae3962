/*
 * Wraps a card configuration function as a java.util.function.Predicate by delegating the test to
 * DecisionProvider.
 */
package com.garsatia.server.decision.result;

import com.oplus.ums.card.configuration.data.MigrationStepL;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class CardConfigPredicate implements Predicate {
    public final Function1 filter;

    public CardConfigPredicate(MigrationStepL filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Whether an object passes is decided entirely by matchesDecisionPredicate applied with
        // this filter.
        return DecisionProvider.matchesDecisionPredicate(obj, this.filter);
    }
}
