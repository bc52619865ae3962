/*
 * Depending on the fixed selector, sends a DynamicScheme to D or Z, or wraps an Integer in an
 * OptionalInt.
 */
package com.google.android.material.color.utilities;

import java.util.OptionalInt;
import java.util.function.Function;

public final class m1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public m1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.D((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.Z((DynamicScheme)obj);
            // Unboxing happens before OptionalInt.of, so a null Integer throws
            // NullPointerException instead of yielding an empty OptionalInt; 42 gives
            // OptionalInt[42].
            default:
                return OptionalInt.of(((Integer) obj));
        }
    }
}
