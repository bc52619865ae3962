/*
 * Extends the platformVersion ordering with a tie-break. Only when the wrapped comparator returns
 * 0 are entries compared by minHostVersion, again highest first. For equal platformVersion with
 * minHostVersion 10 and 12, the 12 entry sorts first.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class FallbackRankThenMinHostVersionComparator<T> implements Comparator {
    public final Comparator previous;

    public FallbackRankThenMinHostVersionComparator(FallbackRankComparator comparator) {
        this.previous = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int compare = this.previous.compare(left, right);
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) right).minHostVersion), Long.valueOf(((SeedlingCacheInfo) left).minHostVersion)) : compare;
    }
}
