/*
 * Predicate that accepts a MatchedText only when its sensitive type equals "Address", ignoring
 * case.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.function.Predicate;

public final class AddressTypeFilter implements Predicate {

    @Override
    public final boolean test(final Object matchedText) {
        return ((MatchedText) matchedText).getSenType().equalsIgnoreCase("Address");
    }
}
