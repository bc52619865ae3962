/*
 * Orders recognized segments by score, highest first: for scores 80 and 60 it returns 60 - 80 =
 * -20, which puts the 80 first.
 */
package com.oplus.omes.pcc.ssdk.core;

import java.util.Comparator;

public final class ScoreDescComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        RecognizedSegment firstSegment = (RecognizedSegment) first;
        return ((RecognizedSegment) second).score - firstSegment.score;
    }
}
