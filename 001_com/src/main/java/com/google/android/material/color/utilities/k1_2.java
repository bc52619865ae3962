/*
 * Depending on the fixed selector, sends a DynamicScheme to u1 or f1, or pulls the key out of a
 * Map.Entry.
 */
package com.google.android.material.color.utilities;

import java.util.Map;
import java.util.function.Function;

public final class k1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public k1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.u1((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.f1((DynamicScheme)obj);
            // Selectors of 2 and above, and negatives, take this branch, which expects a Map.Entry
            // and returns only its key.
            default:
                return ((Map.Entry<?, ?>) obj).getKey();
        }
    }
}
