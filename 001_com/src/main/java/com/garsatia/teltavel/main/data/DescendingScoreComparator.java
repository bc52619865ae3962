/*
 * Orders summaries by descending score; swapping the arguments also moves null scores to the end.
 */
package com.garsatia.teltavel.main.data;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.BizSummary;

import java.util.Comparator;

public final class DescendingScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((BizSummary) second).score, ((BizSummary) first).score);
    }
}
