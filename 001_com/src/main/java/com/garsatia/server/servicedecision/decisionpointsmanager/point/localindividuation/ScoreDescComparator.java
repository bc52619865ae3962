package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.Comparator;

import scoring.ServiceScore;


/**
 * Orders scores from highest to lowest by swapping the arguments passed to the comparison.
 */
public final class ScoreDescComparator<T> implements Comparator<ServiceScore> {
    public ScoreDescComparator() {
    }

    @Override
    public final int compare(ServiceScore serviceScore, ServiceScore serviceScore2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(serviceScore2.score, serviceScore.score);
    }
}
