/*
 * Exposes MaterialDynamicColors.E as a Function, casting each incoming argument to DynamicScheme.
 */
package com.google.android.material.color.utilities;

import java.util.function.Function;

public final class g0_2 implements Function {
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.E((DynamicScheme) obj);
    }
}
