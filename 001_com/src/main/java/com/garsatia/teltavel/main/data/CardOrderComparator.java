/*
 * Orders card items ascending by priority, with a null priority sorting before any non-null value.
 */
package com.garsatia.teltavel.main.data;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.Comparator;

public final class CardOrderComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((NormalBizItemV2) first).priority, ((NormalBizItemV2) second).priority);
    }
}
