/*
 * Final stage of a SeedlingCacheInfo ordering. It defers to the wrapped EntryVersionComparator
 * and, only on a tie, puts the higher versionCode first. The full order is platformVersion, then
 * minHostVersion, then versionCode, each highest first.
 */
package com.garsatia.server.content.discover.utils;

import app.seedling.SeedlingCacheInfo;


import java.util.Comparator;

public final class EntryIdComparator<T> implements Comparator {
    public final Comparator primary;

    public EntryIdComparator(EntryVersionComparator entryVersionComparator) {
        this.primary = entryVersionComparator;
    }

    @Override
    public final int compare(Object t, Object t2) {
        Comparator comparator = this.primary;
        int compare = comparator.compare(t, t2);
        // The swapped arguments make this descending: with earlier keys equal, comparing a
        // versionCode 4 entry against a versionCode 9 entry gives a positive result.
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) t2).versionCode), Long.valueOf(((SeedlingCacheInfo) t).versionCode)) : compare;
    }
}
