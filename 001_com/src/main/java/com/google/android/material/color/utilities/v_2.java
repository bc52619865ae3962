/*
 * Picks one of three DynamicScheme lookups (H, T, r1) or finishes an ImmutableSortedMap.Builder,
 * according to the int fixed at construction.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableSortedMap;

import java.util.function.Function;

public final class v_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public v_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.H((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.T((DynamicScheme)obj);
            case 2:
                return MaterialDynamicColors.r1((DynamicScheme)obj);
            // Selectors of 3 and above, and negatives, come here. Guava's build sorts entries by
            // the builder's comparator and throws IllegalArgumentException on duplicate keys.
            default:
                return ((ImmutableSortedMap.Builder) obj).build();
        }
    }
}
