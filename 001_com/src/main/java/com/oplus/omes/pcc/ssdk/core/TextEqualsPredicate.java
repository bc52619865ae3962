/*
 * Keeps only the recognized segments whose text equals the target string given at construction,
 * for use as a stream or collection filter.
 */
package com.oplus.omes.pcc.ssdk.core;

import java.util.function.Predicate;

public final class TextEqualsPredicate implements Predicate {
    public final String target;

    public TextEqualsPredicate(String target) {
        this.target = target;
    }

    @Override
    public final boolean test(Object segment) {
        String text = ((RecognizedSegment) segment).text;
        // Calls equals on the target, so a segment with null text simply fails the test.
        return target.equals(text);
    }
}
