package com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz;

import java.util.Comparator;

import comparison.CompareUtil;

import kotlin.Pair;

/**
 * Orders pairs by their Long value from d(), largest first.
 */
public final class PairTimestampComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        // The arguments are passed in swapped order (t2 before t), which reverses the natural
        // order so that newer timestamps sort ahead.
        return CompareUtil.compare((Long) ((Pair) t2).d(), (Long) ((Pair) t).d());
    }
}
