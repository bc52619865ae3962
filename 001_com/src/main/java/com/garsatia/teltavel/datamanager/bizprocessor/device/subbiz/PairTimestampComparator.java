/*
 * Sorts kotlin Pair objects by their Long second value, largest first.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;


import kotlin.Pair;

public final class PairTimestampComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        // The arguments are passed to compareValues in swapped order to get descending order, and
        // a Pair whose second value is null sorts last.
        return ComparisonsKt.compareValues((Long) ((Pair) t2).getSecond(), (Long) ((Pair) t).getSecond());
    }
}
