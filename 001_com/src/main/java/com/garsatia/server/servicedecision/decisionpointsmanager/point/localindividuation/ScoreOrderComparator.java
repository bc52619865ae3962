package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.Comparator;

import scoring.ServiceScore;


/**
 * Same as the descending comparator: higher scores sort first.
 */
public final class ScoreOrderComparator<T> implements Comparator<ServiceScore> {
    public ScoreOrderComparator() {
    }

    @Override
    public final int compare(ServiceScore serviceScore, ServiceScore serviceScore2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(serviceScore2.score, serviceScore.score);
    }
}
