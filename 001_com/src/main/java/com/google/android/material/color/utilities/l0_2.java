/*
 * Maps a DynamicScheme through x1 or x of MaterialDynamicColors, according to the stored int.
 */
package com.google.android.material.color.utilities;

import java.util.function.Function;

public final class l0_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public l0_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.x1((DynamicScheme)obj);
            // Reached whenever the selector is not 0.
            default:
                return MaterialDynamicColors.x((DynamicScheme)obj);
        }
    }
}
