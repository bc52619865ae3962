/*
 * Comparator that orders NewsTopicUpdateUIItem entries by update time using Kotlin's
 * compareValues.
 */
package com.oplus.shortcuts.news.model;

import com.oplus.shortcuts.news.entity.NewsTopicUpdateUIItem;


import java.util.Comparator;

/* Sorts topic items by update time, newest first. */
public final class UpdateTimeComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Second is compared against first, so newer update times come earlier; any other element
        // type fails the cast with a ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((NewsTopicUpdateUIItem) second).getUpdateTime(), ((NewsTopicUpdateUIItem) first).getUpdateTime());
    }
}
