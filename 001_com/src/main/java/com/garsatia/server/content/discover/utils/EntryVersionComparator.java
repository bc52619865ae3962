/*
 * Middle stage of the SeedlingCacheInfo ordering. It asks the wrapped platform-version comparator
 * first and breaks its ties by minHostVersion, highest first.
 */
package com.garsatia.server.content.discover.utils;

import app.seedling.SeedlingCacheInfo;


import java.util.Comparator;

public final class EntryVersionComparator<T> implements Comparator {
    public final Comparator primary;

    public EntryVersionComparator(EntryPriorityComparator entryPriorityComparator) {
        this.primary = entryPriorityComparator;
    }

    @Override
    public final int compare(Object t, Object t2) {
        Comparator comparator = this.primary;
        int compare = comparator.compare(t, t2);
        // With equal platform versions, comparing an entry with minHostVersion 10 against one with
        // 12 is positive, so the 12 entry leads.
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((SeedlingCacheInfo) t2).minHostVersion), Long.valueOf(((SeedlingCacheInfo) t).minHostVersion)) : compare;
    }
}
