package com.garsatia.teltavel.datamanager.bizprocessor.health;

import com.garsatia.teltavel.foundation.model.BriefSubBizType;

import java.util.Comparator;

import comparison.CompareUtil;

/**
 * Orders sub-biz types by getType() ascending.
 */
public final class BriefSubBizTypeAscComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return CompareUtil.compare(((BriefSubBizType) t).getType(), ((BriefSubBizType) t2).getType());
    }
}
