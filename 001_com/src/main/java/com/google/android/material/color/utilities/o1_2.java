/*
 * Depending on the fixed selector, routes a DynamicScheme to F or m1, or builds the set held in an
 * ImmutableSet.Builder.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableSet;

import java.util.function.Function;

public final class o1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public o1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.F((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.m1((DynamicScheme)obj);
            // Selectors of 2 or more, and negatives, end up here. Guava's build drops duplicates
            // and keeps the order in which elements were first added.
            default:
                return ((ImmutableSet.Builder) obj).build();
        }
    }
}
