/*
 * Sorts SeedlingCacheInfo entries by platformVersion, highest first. The right item goes to
 * compareValues before the left, which reverses its natural ascending order.
 */
package com.garsatia.server.content.discover.discover;

import app.seedling.SeedlingCacheInfo;

import java.util.Comparator;

public final class FallbackRankComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((SeedlingCacheInfo) right).platformVersion, ((SeedlingCacheInfo) left).platformVersion);
    }
}
