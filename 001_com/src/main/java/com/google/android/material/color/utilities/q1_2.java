/*
 * Uses the fixed int selector for one of four mappings: two DynamicScheme lookups (n1, S0), a
 * Guava call on a Map.Entry, or a Guava call on a Spliterator.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Streams;

import java.util.Map;
import java.util.Spliterator;
import java.util.function.Function;

public final class q1_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public q1_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.n1((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.S0((DynamicScheme)obj);
            // Selector 2 expects a Map.Entry and hands it unchanged to ImmutableMultimap.a.
            case 2:
                return ImmutableMultimap.a((Map.Entry<?, ?>) obj);
            // Selectors of 3 and above, and negatives, expect a Spliterator and return the result
            // of Streams.f.
            default:
                return Streams.f((Spliterator<?>) obj);
        }
    }
}
