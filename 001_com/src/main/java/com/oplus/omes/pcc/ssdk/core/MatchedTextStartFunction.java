/*
 * Maps a MatchedText to its start position as an int, so a stream or comparator can order matches
 * by where they begin.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.function.ToIntFunction;

public final class MatchedTextStartFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object matchedText) {
        return ((MatchedText) matchedText).getStart();
    }
}
