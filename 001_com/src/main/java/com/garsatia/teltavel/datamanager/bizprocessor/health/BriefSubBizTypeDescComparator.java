/*
 * Orders BriefSubBizType values by descending type; comparing types 1 and 3 gives 3 - 1 = 2, which
 * is positive, so 3 sorts first.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health;

import com.garsatia.teltavel.foundation.model.BriefSubBizType;

import java.util.Comparator;

public final class BriefSubBizTypeDescComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((BriefSubBizType) obj2).getType() - ((BriefSubBizType) obj).getType();
    }
}
