/*
 * Orders ServiceInfo2 items by score, from highest to lowest, exactly as IntentPriorityComparator
 * does.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import java.util.Comparator;

import decision.ServiceInfo2;


public final class IntentScoreComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        ServiceInfo2 serviceInfo2 = (ServiceInfo2) left;
        // Swapped arguments give a descending order.
        return kotlin.comparisons.ComparisonsKt.compareValues(((ServiceInfo2) right).score, serviceInfo2.score);
    }
}
