/*
 * Sorts BriefSubBizType values by getType() in ascending order; for example, types 3, 1, 2 come
 * out as 1, 2, 3.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.BriefSubBizType;

import java.util.Comparator;


public final class BriefSubBizTypeAscComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((BriefSubBizType) t).getType(), ((BriefSubBizType) t2).getType());
    }
}
