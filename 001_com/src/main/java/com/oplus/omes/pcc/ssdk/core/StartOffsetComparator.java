/*
 * Orders MatchedText elements by ascending start offset, using the difference of the two start
 * values.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.Comparator;

public final class StartOffsetComparator implements Comparator {

    @Override
    public final int compare(final Object o1, final Object o2) {
        return ((MatchedText) o1).getStart() - ((MatchedText) o2).getStart();
    }
}
