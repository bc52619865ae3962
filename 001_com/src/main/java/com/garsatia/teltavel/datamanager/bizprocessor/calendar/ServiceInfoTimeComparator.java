/*
 * Sorts calendar suggestion events by ascending start time, using the creation time when the start
 * is null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar;

import kotlin.comparisons.ComparisonsKt;

import calendar.SuggestEventEntity;


import java.util.Comparator;

/**
 * 功能描述:
 *  日历按开始时间升序排序, 开始时间为空时使用创建时间
 */
public final class ServiceInfoTimeComparator<T> implements Comparator<SuggestEventEntity> {
    @Override
    public final int compare(SuggestEventEntity suggestEventEntity, SuggestEventEntity suggestEventEntity2) {

        // Example: an event with no start, created at 100, sorts before an event starting at 200.
        Long validFrom = suggestEventEntity.getDtStart() == null ? suggestEventEntity.getCreateTime() : suggestEventEntity.getDtStart();
        Long validFrom2 = suggestEventEntity2.getDtStart() == null ? suggestEventEntity2.getCreateTime() : suggestEventEntity2.getDtStart();

        // compareValues puts a null effective time before any non-null one.
        return ComparisonsKt.compareValues(validFrom, validFrom2);
    }
}
