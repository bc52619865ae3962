/*
 * Wraps the static MaterialDynamicColors.s1 as a Function that takes one DynamicScheme argument.
 */
package com.google.android.material.color.utilities;

import java.util.function.Function;

public final class h0_2 implements Function {
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.s1((DynamicScheme) obj);
    }
}
