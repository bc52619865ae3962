/*
 * Selects one of three MaterialDynamicColors lookups (o, C0, U1) for a DynamicScheme, using the
 * stored int.
 */
package com.google.android.material.color.utilities;

import java.util.function.Function;

public final class t_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    /**
     * No range check is done; values outside 0 and 1 are handled by the default branch.
     */
    public t_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return MaterialDynamicColors.o((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.C0((DynamicScheme) obj);
            // Selectors such as 2, 10 or -5 all resolve to U1.
            default:
                return MaterialDynamicColors.U1((DynamicScheme) obj);
        }
    }
}
