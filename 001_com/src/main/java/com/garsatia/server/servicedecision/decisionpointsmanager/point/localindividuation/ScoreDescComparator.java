/*
 * Sorts ServiceScoreResult entries by score, highest first.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.Comparator;

import model.ServiceScoreResult;


public final class ScoreDescComparator<T> implements Comparator<ServiceScoreResult> {
    public ScoreDescComparator() {
    }

    @Override
    public final int compare(ServiceScoreResult serviceScore, ServiceScoreResult serviceScore2) {
        // The arguments are swapped relative to the usual order, so scores 4 and 9 sort as 9 then
        // 4.
        return kotlin.comparisons.ComparisonsKt.compareValues(serviceScore2.score, serviceScore.score);
    }
}
