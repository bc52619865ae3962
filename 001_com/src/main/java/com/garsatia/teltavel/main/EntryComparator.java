package com.garsatia.teltavel.main;

import com.garsatia.teltavel.foundation.model.BizSummary;

import java.util.Comparator;

public final class EntryComparator<T> implements Comparator {
    public EntryComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return pi.a_2.a(((BizSummary) obj2).sortKey, ((BizSummary) obj).sortKey);
    }
}
