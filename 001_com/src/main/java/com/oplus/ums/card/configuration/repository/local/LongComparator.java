/*
 * Orders numbers by their long value; fractional values truncate, so 1.2 and 1.9 compare equal.
 */
package com.oplus.ums.card.configuration.repository.local;

import java.util.Comparator;

public final class LongComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((Number) obj).longValue(), ((Number) obj2).longValue());
    }
}
