/*
 * Orders ServiceInfo entries by score from highest to lowest. The right item is passed to
 * compareValues first, which reverses its ascending order.
 */
package com.garsatia.server.content.decision.cardsupport.shelf;

import com.garsatia.server.content.recommendlist.ServiceInfo;

import java.util.Comparator;

public final class ScoreDescendingComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ServiceInfo) right).getScore(), ((ServiceInfo) left).getScore());
    }
}
