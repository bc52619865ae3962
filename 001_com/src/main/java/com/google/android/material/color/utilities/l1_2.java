/*
 * Uses the fixed int selector to pick one of three DynamicScheme lookups (O0, Y1, v0) or to finish
 * an ImmutableRangeMap.Builder.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableRangeMap;

import java.util.function.Function;

public final class l1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public l1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object t) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.O0((DynamicScheme)t);
            case 1:
                return MaterialDynamicColors.Y1((DynamicScheme)t);
            case 2:
                return MaterialDynamicColors.v0((DynamicScheme)t);
            // Selectors of 3 or more, and negatives, end up here. The argument must be an
            // ImmutableRangeMap.Builder, and build returns the range map assembled in it.
            default:
                return ((ImmutableRangeMap.Builder) t).build();
        }
    }
}
