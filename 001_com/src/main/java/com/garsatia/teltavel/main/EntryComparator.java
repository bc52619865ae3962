/*
 * Orders BizSummary items by score, highest first. The arguments are swapped, so scores 5 and 3
 * compare as compareValues(3, 5), which is negative and puts 5 first.
 */
package com.garsatia.teltavel.main;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.BizSummary;

import java.util.Comparator;

public final class EntryComparator<T> implements Comparator {
    public EntryComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((BizSummary) obj2).score, ((BizSummary) obj).score);
    }
}
