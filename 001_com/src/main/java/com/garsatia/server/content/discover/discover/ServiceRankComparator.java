/*
 * Orders SeedlingCacheInfo entries by platformVersion from highest to lowest. It hands the right
 * item to compareValues first so the natural ascending result is reversed.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class ServiceRankComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((SeedlingCacheInfo) right).platformVersion, ((SeedlingCacheInfo) left).platformVersion);
    }
}
