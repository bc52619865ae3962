/*
 * Orders NormalBizItemV2 items by ascending priority. Priorities 1 and 4 give a negative result,
 * so 1 sorts first.
 */
package com.garsatia.teltavel.main;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.Comparator;

public final class ItemComparator<T> implements Comparator {
    public ItemComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((NormalBizItemV2) obj).priority, ((NormalBizItemV2) obj2).priority);
    }
}
