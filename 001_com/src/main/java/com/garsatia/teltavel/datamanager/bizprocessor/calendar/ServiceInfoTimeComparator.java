package com.garsatia.teltavel.datamanager.bizprocessor.calendar;

import calendar.SuggestEventEntity;

import comparison.CompareUtil;

import java.util.Comparator;

/**
 * 功能描述:
 *  日历按开始时间升序排序, 开始时间为空时使用创建时间
 */
public final class ServiceInfoTimeComparator<T> implements Comparator<SuggestEventEntity> {
    @Override
    public final int compare(SuggestEventEntity suggestEventEntity, SuggestEventEntity suggestEventEntity2) {

        // When the start time is null the creation time stands in, so entities without a start
        // still get a place in the order.
        Long validFrom = suggestEventEntity.dtStart == null ? suggestEventEntity.createTime : suggestEventEntity.dtStart;
        Long validFrom2 = suggestEventEntity2.dtStart == null ? suggestEventEntity2.createTime : suggestEventEntity2.dtStart;

        // Both keys may still be null if createTime is also null; how that orders depends on
        // CompareUtil.compare.
        return CompareUtil.compare(validFrom, validFrom2);
    }
}
