/*
 * Sorts SleepData entries by date, latest first, by passing the dates to compareValues in swapped
 * order, so entries with null dates fall to the end.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData;

import java.util.Comparator;


public final class SleepDateDescComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((SleepData) t2).getDate(), ((SleepData) t).getDate());
    }
}
