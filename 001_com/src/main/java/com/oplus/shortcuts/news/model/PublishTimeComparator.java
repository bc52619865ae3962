/*
 * Comparator that orders TopicNews items by publish time through Kotlin's compareValues.
 */
package com.oplus.shortcuts.news.model;

import com.oplus.shortcuts.news.subs.TopicNews;


import java.util.Comparator;

/* Sorts news by publish time, newest first. */
public final class PublishTimeComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Passing the arguments swapped puts later times first; an element that is not a TopicNews
        // fails the cast.
        return kotlin.comparisons.ComparisonsKt.compareValues(((TopicNews) second).getPublishTime(), ((TopicNews) first).getPublishTime());
    }
}
