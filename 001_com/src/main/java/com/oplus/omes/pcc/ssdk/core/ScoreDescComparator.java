package com.oplus.omes.pcc.ssdk.core;

import java.util.Comparator;

/**
 * Orders segments by score from highest to lowest.
 */
public final class ScoreDescComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        RecognizedSegment first = (RecognizedSegment) obj;
        // Second minus first puts a score of 9 before a score of 3.
        return ((RecognizedSegment) obj2).score - first.score;
    }
}
