/*
 * Adds the last tie-break of the chain. The constructor only takes the minHostVersion comparator,
 * so the order is platformVersion, then minHostVersion, then versionCode, each descending. Entries
 * equal on the first two with versionCode 7 and 4 put 7 first.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class FallbackRankThenVersionCodeComparator<T> implements Comparator {
    public final Comparator previous;

    public FallbackRankThenVersionCodeComparator(FallbackRankThenMinHostVersionComparator comparator) {
        this.previous = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int compare = this.previous.compare(left, right);
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) right).versionCode), Long.valueOf(((SeedlingCacheInfo) left).versionCode)) : compare;
    }
}
