/*
 * Orders Strings ascending by natural order through compareValues, which places null before any
 * non-null string.
 */
package com.garsatia.server.content.discover.utils;


import java.util.Comparator;

public final class StringComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues((String) t, (String) t2);
    }
}
