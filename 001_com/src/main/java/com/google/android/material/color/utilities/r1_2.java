/*
 * Depending on the fixed selector, sends a DynamicScheme to r or f0, or finishes an
 * ImmutableMap.Builder.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableMap;

import java.util.function.Function;

public final class r1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public r1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.r((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.f0((DynamicScheme)obj);
            // Selectors of 2 and up, and negatives, come here. Guava's build throws
            // IllegalArgumentException if the same key was added twice.
            default:
                return ((ImmutableMap.Builder) obj).build();
        }
    }
}
