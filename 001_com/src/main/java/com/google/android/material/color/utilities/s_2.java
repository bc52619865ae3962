/*
 * Picks one of three MaterialDynamicColors lookups (T0, F0, m0) for a DynamicScheme, using the int
 * fixed at construction.
 */
package com.google.android.material.color.utilities;

import java.util.function.Function;

public final class s_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public s_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.T0((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.F0((DynamicScheme)obj);
            // Every selector except 0 and 1 reaches m0, for example 2, 9 or -1.
            default:
                return MaterialDynamicColors.m0((DynamicScheme)obj);
        }
    }
}
