/*
 * Depending on the fixed selector, sends a DynamicScheme to G1 or hands a Spliterator.OfDouble to
 * Streams.a.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.Streams;

import java.util.Spliterator;
import java.util.function.Function;

public final class u1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public u1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.G1((DynamicScheme)obj);
            // Any non-zero selector reaches this branch, so the argument must be a
            // Spliterator.OfDouble or the cast throws ClassCastException.
            default:
                return Streams.a((Spliterator.OfDouble) obj);
        }
    }
}
