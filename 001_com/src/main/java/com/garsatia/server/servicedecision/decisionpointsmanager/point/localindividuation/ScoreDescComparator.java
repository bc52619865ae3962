package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.Comparator;

import scoring.ServiceScore;

import comparison.CompareUtil;

/**
 * Orders scores from highest to lowest by swapping the arguments passed to the comparison.
 */
public final class ScoreDescComparator<T> implements Comparator<ServiceScore> {
    public ScoreDescComparator() {
    }

    @Override
    public final int compare(ServiceScore serviceScore, ServiceScore serviceScore2) {
        return CompareUtil.compare(serviceScore2.score, serviceScore.score);
    }
}
