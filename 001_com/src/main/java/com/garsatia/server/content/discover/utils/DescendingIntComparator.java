/*
 * Orders Numbers by int value, largest first: compare(2, 5) returns a positive result, so 5 sorts
 * ahead of 2.
 */
package com.garsatia.server.content.discover.utils;


import java.util.Comparator;

public final class DescendingIntComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Number) t2).intValue(), ((Number) t).intValue());
    }
}
