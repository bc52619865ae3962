/*
 * Orders NormalBizItemV2 items by their candidate's bizScore, highest first, because the second
 * item's score is passed to compareValues first.
 */
package com.garsatia.teltavel.main;

import kotlin.comparisons.ComparisonsKt;

import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.Comparator;

public final class ValueComparator<T> implements Comparator {
    public ValueComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        NormalBizItemV2 normalBizItemV2 = (NormalBizItemV2) obj2;
        BriefCandidateBiz briefCandidateBiz = normalBizItemV2.originCandidateBiz;
        // A missing originCandidateBiz becomes a null score. compareValues ranks null below any
        // number, so with the swap such items sort last.
        Double score = briefCandidateBiz == null ? null : Double.valueOf(briefCandidateBiz.bizScore);
        BriefCandidateBiz briefCandidateBiz2 = ((NormalBizItemV2) obj).originCandidateBiz;
        return ComparisonsKt.compareValues(score, briefCandidateBiz2 == null ? null : Double.valueOf(briefCandidateBiz2.bizScore));
    }
}
