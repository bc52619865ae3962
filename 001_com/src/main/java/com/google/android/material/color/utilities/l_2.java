package com.google.android.material.color.utilities;

import java.util.function.Function;

/**
 * Function over a DynamicScheme whose result also depends on the MaterialDynamicColors instance
 * held in the field b.
 */
public final class l_2 implements Function {
    // selects the mapping done by apply()
    public final int a;
    // colors instance the mapping is applied with
    public final MaterialDynamicColors b;

    public l_2(MaterialDynamicColors colors, int variant) {
        this.a = variant;
        this.b = colors;
    }

    @Override
    public final Object apply(Object obj) {
        // Only 0 selects the instance method; every other value selects the static call that also
        // receives b.
        switch (this.a) {
            case 0:
                // Called on b directly, so a null b throws NullPointerException here.
                return this.b.highestSurface((DynamicScheme) obj);
            default:
                return MaterialDynamicColors.l0(this.b, (DynamicScheme) obj);
        }
    }
}
