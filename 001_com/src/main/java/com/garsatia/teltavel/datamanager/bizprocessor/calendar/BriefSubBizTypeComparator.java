/*
 * Orders BriefSubBizType values by ascending priority.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.BriefSubBizType;


import java.util.Comparator;

/**
 * 按二级业务（BriefSubBizType）的优先级升序比较
 */
public final class BriefSubBizTypeComparator<T> implements Comparator<BriefSubBizType> {
    @Override
    public final int compare(BriefSubBizType briefSubBizType, BriefSubBizType briefSubBizType2) {
        // Lower priorities sort first: priorities 1 and 3 give a negative result, so the first
        // argument comes earlier.
        return ComparisonsKt.compareValues(briefSubBizType.getPriority(), briefSubBizType2.getPriority());
    }
}
