package com.oplus.shortcuts.news.utils;


import java.util.Comparator;
import java.util.Map;

/* Sorts map entries by their Integer value, largest first. */
public final class MapValueComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Reversed order gives descending values; a non-Integer value throws ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues((Integer) ((Map.Entry) second).getValue(), (Integer) ((Map.Entry) first).getValue());
    }
}
