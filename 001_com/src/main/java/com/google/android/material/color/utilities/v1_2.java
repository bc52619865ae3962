/*
 * Uses the fixed int selector to map a DynamicScheme through U0 or X, or to make an immutable copy
 * of a SetMultimap.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.function.Function;

public final class v1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public v1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.U0((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.X((DynamicScheme)obj);
            // Selectors of 2 or more, and negatives, land here. Guava's copyOf keeps the
            // multimap's key-value pairs and rejects nulls with NullPointerException.
            default:
                return ImmutableSetMultimap.copyOf((SetMultimap)obj);
        }
    }
}
