/*
 * Keeps only map entries whose value is not null, dropping null sign parameters before joining.
 */
package com.oplus.account.netrequest.intercepter;

import java.util.Map;
import java.util.function.Predicate;

public final class NonNullValueFilter implements Predicate {
    @Override // java.util.function.Predicate
    public final boolean test(Object entry) {
        return ((Map.Entry) entry).getValue() != null;
    }
}
