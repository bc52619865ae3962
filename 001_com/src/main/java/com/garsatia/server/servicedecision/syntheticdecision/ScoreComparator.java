/*
 * Orders service candidates by score, highest first, by comparing the second argument's score to
 * the first's; both arguments must be candidates.
 */
package com.garsatia.server.servicedecision.syntheticdecision;

import ag.ServiceCandidate;


import java.util.Comparator;

public final class ScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ServiceCandidate) second).score, ((ServiceCandidate) first).score);
    }
}
