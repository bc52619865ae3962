package com.google.android.material.color.utilities;

import java.util.function.Function;

/**
 * Function over a DynamicScheme whose result also depends on the MaterialDynamicColors instance
 * held in the field b.
 */
public final class m_2 implements Function {
    // selects the mapping done by apply()
    public final int a;
    // colors instance the mapping is applied with
    public final MaterialDynamicColors b;

    public m_2(MaterialDynamicColors colors, int variant) {
        this.a = variant;
        this.b = colors;
    }

    @Override
    public final Object apply(Object obj) {
        // Only 0 picks the first call; every other value of a falls to the default branch.
        switch (this.a) {
            case 0:
                return MaterialDynamicColors.U(this.b, (DynamicScheme) obj);
            default:
                return MaterialDynamicColors.H0(this.b, (DynamicScheme) obj);
        }
    }
}
