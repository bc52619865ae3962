/*
 * Orders ServiceScoreResult entries by descending score.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.Comparator;

import model.ServiceScoreResult;


public final class ScoreOrderComparator<T> implements Comparator<ServiceScoreResult> {
    public ScoreOrderComparator() {
    }

    @Override
    public final int compare(ServiceScoreResult serviceScore, ServiceScoreResult serviceScore2) {
        // The second argument's score is compared first, reversing natural order: scores 2 and 7
        // end up as 7 then 2.
        return kotlin.comparisons.ComparisonsKt.compareValues(serviceScore2.score, serviceScore.score);
    }
}
