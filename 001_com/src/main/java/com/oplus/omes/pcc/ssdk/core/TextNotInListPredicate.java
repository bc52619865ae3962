/*
 * Passes recognized segments whose text is not in the list given at construction, and drops any
 * segment whose text the list already holds.
 */
package com.oplus.omes.pcc.ssdk.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class TextNotInListPredicate implements Predicate {
    public final List texts;

    public TextNotInListPredicate(ArrayList texts) {
        this.texts = texts;
    }

    @Override
    public final boolean test(Object segment) {
        String text = ((RecognizedSegment) segment).text;
        // The list is searched in a line, so each test costs time in proportion to the list's
        // length.
        return !texts.contains(text);
    }
}
