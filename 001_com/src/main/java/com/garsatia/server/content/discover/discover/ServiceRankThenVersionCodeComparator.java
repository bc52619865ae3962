/*
 * Completes the ranking chain: platformVersion, then minHostVersion, then versionCode, each in
 * descending order. Each stage runs only on a tie from the previous one. Two entries equal on both
 * earlier keys with versionCode 20 and 21 come out 21 first.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class ServiceRankThenVersionCodeComparator<T> implements Comparator {
    public final Comparator previous;

    public ServiceRankThenVersionCodeComparator(ServiceRankThenMinHostVersionComparator comparator) {
        this.previous = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int compare = this.previous.compare(left, right);
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) right).versionCode), Long.valueOf(((SeedlingCacheInfo) left).versionCode)) : compare;
    }
}
