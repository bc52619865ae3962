/*
 * Wraps a ServiceRankComparator and breaks its ties by minHostVersion, highest first. The second
 * key is consulted only when the first compare returns 0, so platformVersion always dominates. For
 * minHostVersion 3 versus 8, the 8 entry leads.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class ServiceRankThenMinHostVersionComparator<T> implements Comparator {
    public final Comparator previous;

    public ServiceRankThenMinHostVersionComparator(ServiceRankComparator comparator) {
        this.previous = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int compare = this.previous.compare(left, right);
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) right).minHostVersion), Long.valueOf(((SeedlingCacheInfo) left).minHostVersion)) : compare;
    }
}
