/*
 * Chooses between two DynamicScheme lookups (N1, b) and finishing an ImmutableList.Builder, based
 * on the fixed int selector.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableList;

import java.util.function.Function;

public final class j1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public j1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.N1((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.b((DynamicScheme) obj);
            // Selectors of 2 or more, or below 0, come here. The argument must then be an
            // ImmutableList.Builder; build returns the list of elements added so far.
            default:
                return ((ImmutableList.Builder) obj).build();
        }
    }
}
