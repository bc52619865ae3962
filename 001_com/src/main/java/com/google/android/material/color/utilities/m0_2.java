/*
 * Acts as four mappings behind one int selector: two DynamicScheme lookups (K0, c), an immutable
 * copy of a ListMultimap, and formatting a Map.Entry as text.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Map;
import java.util.function.Function;

public final class m0_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public m0_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.K0((DynamicScheme)obj);
            case 1:
                return MaterialDynamicColors.c((DynamicScheme)obj);
            // ImmutableListMultimap.copyOf keeps each key's values in their original order; Guava
            // rejects null keys and values with NullPointerException.
            case 2:
                return ImmutableListMultimap.copyOf((ListMultimap)obj);
            // Selectors of 3 or more, and negatives, land here. Key "a" with value "1" gives
            // "a=1", and a null key or value prints as "null".
            default:
                Map.Entry<String, String> entry = (Map.Entry<String, String>) obj;
                return entry.getKey() + "=" + entry.getValue();
        }
    }
}
