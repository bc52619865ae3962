/*
 * Either sends a DynamicScheme to MaterialDynamicColors.u or takes an immutable copy of a
 * LinkedHashMap, as the stored int decides.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.function.Function;

public final class s0_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public s0_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.u((DynamicScheme)obj);
            // The copy iterates in the LinkedHashMap's insertion order; Guava rejects null keys or
            // values with NullPointerException.
            default:
                return ImmutableMap.copyOf(((LinkedHashMap) obj));
        }
    }
}
