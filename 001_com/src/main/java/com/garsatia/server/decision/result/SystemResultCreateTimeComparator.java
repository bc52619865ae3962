package com.garsatia.server.decision.result;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;

import java.util.Comparator;


/**
 * Sorts system result entities in ascending order of create time.
 */
public final class SystemResultCreateTimeComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // compareValues puts a null create time before any value, if the getter can return null.
        return kotlin.comparisons.ComparisonsKt.compareValues(((SystemResultEntity) first).getCreateTime(), ((SystemResultEntity) second).getCreateTime());
    }
}
