/*
 * A Map.compute function that adds a fixed increment to an existing Long value; for example, a
 * stored 7 with increment 3 becomes 10.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import java.util.function.BiFunction;

public final class AddIntFunction implements BiFunction {
    public final int increment;

    public AddIntFunction(int increment) {
        this.increment = increment;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object key, Object value) {
        String keyName = (String) key;
        // A null value throws NullPointerException on unboxing, so callers apply this only to keys
        // that are present.
        return Long.valueOf(((Long) value).longValue() + this.increment);
    }
}
