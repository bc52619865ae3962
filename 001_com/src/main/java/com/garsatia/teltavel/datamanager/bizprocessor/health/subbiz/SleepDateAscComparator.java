/*
 * Sorts SleepData entries by date, earliest first, using Kotlin compareValues, which places an
 * entry with a null date before any dated entry.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData;

import java.util.Comparator;


public final class SleepDateAscComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((SleepData) t).getDate(), ((SleepData) t2).getDate());
    }
}
