/*
 * First key of the SeedlingCacheInfo ordering: compares platformVersion with the arguments
 * swapped, so higher platform versions sort first.
 */
package com.garsatia.server.content.discover.utils;

import app.seedling.SeedlingCacheInfo;


import java.util.Comparator;

public final class EntryPriorityComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((SeedlingCacheInfo) t2).platformVersion, ((SeedlingCacheInfo) t).platformVersion);
    }
}
