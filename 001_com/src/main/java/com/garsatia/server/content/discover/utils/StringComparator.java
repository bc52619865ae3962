package com.garsatia.server.content.discover.utils;

import comparison.CompareUtil;

import java.util.Comparator;

/**
 * Orders strings ascending, in their natural order.
 */
public final class StringComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return CompareUtil.compareValues((String) t, (String) t2);
    }
}
